/*
 * Sends one text to one number when the send button is pressed, then closes. The number is trimmed
 * but the body is not. An empty number or body does nothing and leaves the screen open. Null sent
 * and delivery intents mean no result of the send comes back.
 */
package com.echange.mms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;

import com.Branerex.MmsFilter.R;

/**
 * Writes one SMS to one number and sends it.
 */
public class ComposeMessageActivity extends Activity {

	private EditText recipientsEditor;
	private EditText textEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compose_message_activity);
		recipientsEditor = (EditText) findViewById(R.id.recipients_editor);
		textEditor = (EditText) findViewById(R.id.embedded_text_editor);
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String number = recipientsEditor.getText().toString().trim();
				String body = textEditor.getText().toString();
				if (number.length() == 0 || body.length() == 0) {
					return;
				}
				// sendTextMessage hands the message off. finish follows at once, so the screen
				// does not wait for the send to happen.
				SmsManager.getDefault().sendTextMessage(number, null, body, null, null);
				finish();
			}
		});
	}
}
