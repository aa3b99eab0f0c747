package com.Branerex.MmsFilter;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;

/**
 * On older devices the SMS is passed over to SmsReceiverService. Otherwise
 * the message is checked here; if it is junk the broadcast is aborted and
 * the message is processed as junk.
 */
public class SmsReceiver extends BroadcastReceiver {
	
	private Context context;
	
	NotificationManager nm;

	
	@Override
	public void onReceive(Context context, Intent intent)  {
		// On SDK below 4 the broadcast goes to SmsReceiverService after a 2-second sleep, along
		// with the current result code as the "result" extra.
		if (Integer.parseInt(Build.VERSION.SDK) < 4) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			intent.setClass(context, SmsReceiverService.class);
			intent.putExtra("result", getResultCode());
			context.startService(intent);
		} else {
			// get the sms message passed in
			this.context = context;
			final SmsMessage[] messages;
			Bundle bundle = intent.getExtras();
			SmsMessage[] msgs = null;
			if (bundle != null)  {
				// A multipart SMS arrives as several PDUs; a null "pdus" extra throws here, and a
				// null bundle leaves messages null and fails at messages[0].
				Object[] pdus = (Object[]) bundle.get("pdus");
				msgs = new SmsMessage[pdus.length];
				for (int i = 0; i < msgs.length; i++) {
					msgs[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
				}
			}
			messages = msgs;
			final SmsMessage sms = messages[0];

			// Class 0 (flash) and replace messages return before the junk check, so they are never
			// blocked.
			if (sms.getMessageClass() == SmsMessage.MessageClass.CLASS_0) {
				// The sms is a flash message, we can ignore it
				return;
			}
			if (sms.isReplace()) {
				// Sms is a replacement of original sms, we can also ignore this
				return;
			}
		
			String msg_body;
			// A multipart body is joined in PDU order; a single part uses the display body.
			if (messages.length != 1) {
				StringBuilder sb = new StringBuilder();
				for (int i =0; i < messages.length; i++) {
					sb.append(messages[i].getMessageBody());
				}
				msg_body = sb.toString();
			} else {
				msg_body = messages[0].getDisplayMessageBody();
			}
			final String msg_from   = messages[0].getDisplayOriginatingAddress();
			final long timestamp = System.currentTimeMillis();
			final long covertTime = messages[0].getTimestampMillis();
			
			JunkSmsCondition blockCondition = new JunkSmsCondition();
			blockCondition.init();
			SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);

			// if the sms is junk we abort the broadcaster and process the sms
			if (blockCondition.isMessageJunk(messages)) {
				// Aborting the ordered broadcast keeps later receivers from getting the message;
				// this must happen here during onReceive, before the background work.
				this.abortBroadcast();
				blockCondition.free();
				// goAsync (SDK 11) keeps the broadcast, and so the process, alive until the thread
				// has processed the message.
				final PendingResult result = Integer.parseInt(Build.VERSION.SDK) >= 11 ? goAsync() : null;
				Thread thread = new Thread() {
		
					public void run() {
						// The thread builds its own JunkSmsCondition, since the first one is freed
						// right after the check.
						JunkSmsCondition blockCondition = new JunkSmsCondition();
						blockCondition.init();

						blockCondition.processJunkSms(SmsReceiver.this.context, messages);
						blockCondition.free();
						if (result != null)
							result.finish();
					}
				};

				thread.start();
			} else {
				blockCondition.free();
			}
		}
	}
}
