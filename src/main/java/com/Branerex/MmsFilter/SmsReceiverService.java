package com.Branerex.MmsFilter;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.SmsMessage;

/**
 * Gets the SMS_RECEIVED intent from SmsReceiver on older devices, checks the
 * message like SmsReceiver does and processes it if it is junk.
 */
public class SmsReceiverService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, final int startId) {
		Bundle bundle = intent.getExtras();
		// The SMS_RECEIVED extra "pdus" holds one byte[] PDU per message part.
		Object[] pdus = (Object[]) bundle.get("pdus");
		final SmsMessage[] messages = new SmsMessage[pdus.length];
		for (int i = 0; i < messages.length; i++) {
			messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		}
		// flash and replace messages are never blocked
		if (messages[0].getMessageClass() == SmsMessage.MessageClass.CLASS_0
				|| messages[0].isReplace()) {
			stopSelf(startId);
			return;
		}
		// Database work runs off the main thread. stopSelf(startId) runs on both paths, so the
		// service stops once this message is handled.
		new Thread() {
			public void run() {
				JunkSmsCondition blockCondition = new JunkSmsCondition();
				blockCondition.init();
				if (blockCondition.isMessageJunk(messages)) {
					blockCondition.processJunkSms(SmsReceiverService.this,
							messages);
				}
				blockCondition.free();
				stopSelf(startId);
			}
		}.start();
	}
}
