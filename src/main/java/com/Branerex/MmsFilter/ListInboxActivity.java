/*
 * Lists SMS inbox messages newest first, showing address and body on two lines. Tapping a message
 * asks for confirmation. OK copies the message into the junk box through JunkBoxStorage, removes
 * it from the inbox through SmsUtils and returns result code 1 with the number and person as
 * extras. Before any tap, the result is preset to code 0, carrying the launching intent's data as
 * "Num", so a caller that is left without a choice still gets a result.
 */
package com.Branerex.MmsFilter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class ListInboxActivity extends ListActivity {

	Cursor c;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// テーマの設定
		setTheme(android.R.style.Theme_Translucent);

		Intent pData = getIntent();
		String _sData = "";
		if (pData.getData() != null)
			_sData = pData.getData().toString();
		Intent data = new Intent();
		data.putExtra("Num", _sData);
		setResult(0, data);

		String SORT_ORDER = "date" + " DESC";
		// The projection includes "_id", which SimpleCursorAdapter requires, plus every column
		// that onListItemClick reads.
		c = this.getContentResolver().query(SmsUtils.SMS_INBOX_CONTENT_URI,
				new String[] { "_id", "thread_id", "address",
						"person", "date", "body" }, null, null,
				SORT_ORDER);

		// The activity manages this cursor's lifecycle, so it is not closed explicitly.
		startManagingCursor(c);

		ListAdapter adapter = new SimpleCursorAdapter(this,
				android.R.layout.simple_list_item_2, c, new String[] {
						"address", "body" }, new int[] {
						android.R.id.text1, android.R.id.text2 });
		setListAdapter(adapter);

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Positions the cursor on the tapped row before reading it. The values are copied into
		// finals because the dialog listener runs later.
		c.moveToPosition(position);

		final int idIdx = c.getColumnIndex("_id");
		final int numberIdx = c.getColumnIndex("address");
		final int personIdx = c.getColumnIndex("person");
		final int threadIdx = c.getColumnIndex("thread_id");
		final int dateIdx = c.getColumnIndex("date");
		final int bodyIdx = c.getColumnIndex("body");

		final String messageId = c.getString(idIdx);
		final String Number = c.getString(numberIdx);
		final String Person = c.getString(personIdx);
		final String ThreadId = c.getString(threadIdx);
		final String Date = c.getString(dateIdx);
		final String Body = c.getString(bodyIdx);

		AlertDialog.Builder dialog = new AlertDialog.Builder(
				ListInboxActivity.this).setTitle(
				R.string.select_number_from_inbox_confirm).setMessage(
				getString(R.string.select_number_from_inbox_confirm_text))
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								Intent data = new Intent();
								data.putExtra("Num", Number);
								data.putExtra("Name", Person);
								setResult(1, data);

								// A fresh storage is opened and closed around this one insert. The
								// message is written to the junk box before it is deleted from the
								// inbox.
								JunkBoxStorage jbs = new JunkBoxStorage();
								jbs.init();
								jbs.add(messageId, ThreadId, Number, Person,
										Date, Body);
								jbs.close();
								deleteMsgFromInbox(messageId, ThreadId, Number);
								dialog.dismiss();
								// Finishing delivers the result set above to the caller.
								ListInboxActivity.this.finish();
							}
						}).setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						});
		dialog.create();
		dialog.show();

	}

	/**
	 * Both ids must be numeric strings for the parse; the trailing 1 selects the inbox type.
	 */
	private void deleteMsgFromInbox(String pMessageId, String pThreadId,
			String pNumber) {
		// message type 1: inbox
		SmsUtils.deleteMessage(this, Long.parseLong(pMessageId), Long
				.parseLong(pThreadId), 1);
	}

}
