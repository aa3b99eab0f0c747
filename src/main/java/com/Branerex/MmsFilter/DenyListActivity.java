/*
 * Lists the deny-list numbers and lets the user add, reprocess or remove them. Each row shows the
 * number above its name and the label of its process. Tapping a row opens a dialog that changes
 * the process or deletes the row. The menu adds a number from the contacts picker, from the inbox
 * picker or typed in, or clears the whole list. One SqlLiteUtils is opened in onCreate and closed
 * in onDestroy. The cursor c is the one the adapter shows; refresh replaces it after every write,
 * and onListItemClick reads rows from it by position.
 */
package com.Branerex.MmsFilter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.Branerex.Utils.NumberUtils;

/**
 * The deny list: the numbers whose messages the SMS filter blocks. Each number
 * carries its process, move to the junk box or delete.
 */
public class DenyListActivity extends ListActivity {
	/**
	 * Both request codes lead to the same handling: onActivityResult does not check requestCode,
	 * and either picker's answer goes to addNumber.
	 */
	private static final int REQUEST_CONTACTS = 0;
	private static final int REQUEST_INBOX = 1;

	/**
	 * Opened in onCreate and closed in onDestroy; every handler between them uses this one
	 * connection.
	 */
	private SqlLiteUtils sql;
	/**
	 * This must stay the cursor the adapter shows, because onListItemClick moves it to the clicked
	 * list position to read that row.
	 */
	private Cursor c;
	private SimpleCursorAdapter adapter;
	/**
	 * Index of the process chosen in the open row dialog: 0 is move to junk box and 1 is delete,
	 * matching processIndex. It is set from the row when the dialog opens, changed by the radio
	 * items and read by OK.
	 */
	private int selectProcessNum = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.deny_list));

		// open the sqlite service
		sql = new SqlLiteUtils();
		sql.OpenDatabase(Global.DATABASE_NAME);
		// The table is created if it is missing, so listNumbers on a fresh database file has a
		// table to query.
		sql.createNumberTable(Global.DATABASE_TABLE_NUMBER);

		// number on the first line, name and process on the second
		c = sql.listNumbers();
		adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, c,
				new String[] { Global.TABLE_NUMBER_COLUMN_NAME_NUMBER, Global.TABLE_NUMBER_COLUMN_NAME_NAME },
				new int[] { android.R.id.text1, android.R.id.text2 });
		// The binder handles only text2, where it appends " - " and the process label to the name;
		// returning false for text1 leaves the default binding of the number.
		adapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (view.getId() != android.R.id.text2)
					return false;
				String process = cursor.getString(cursor.getColumnIndex(Global.TABLE_NUMBER_COLUMN_NAME_PROCESS));
				// The array's order must match processIndex: entry 0 is move to junk box and entry
				// 1 is delete. A row whose process is NUMBER_PROCESS_DELETE shows its name, " - ",
				// and entry 1.
				String[] processes = getResources().getStringArray(R.array.deny_list_single_select_dialog);
				((TextView) view).setText(cursor.getString(columnIndex) + " - " + processes[processIndex(process)]);
				return true;
			}
		});
		setListAdapter(adapter);
	}

	// position of a process in R.array.deny_list_single_select_dialog
	private static int processIndex(String pProcess) {
		// Any process other than delete, including null or an unknown string, maps to 0, the
		// move-to-junk-box label.
		if (Global.NUMBER_PROCESS_DELETE.equals(pProcess))
			return 1;
		return 0;
	}

	// requery the numbers and show them
	private void refresh() {
		// c is reassigned before changeCursor so that later clicks read the new rows rather than
		// the replaced cursor.
		c = sql.listNumbers();
		adapter.changeCursor(c);
	}

	private void addNumber(String pNumber, String pName) {
		// A null or empty number adds nothing. A missing name is stored as NUMBER_NAME_UNKNOWN.
		// New rows always get move to junk box and the current time as the date. A number already
		// listed is inserted again as a second row.
		if (pNumber == null || pNumber.length() == 0)
			return;
		if (pName == null || pName.length() == 0)
			pName = Global.NUMBER_NAME_UNKNOWN;
		sql.insertNumber(NumberUtils.formatNumber(pNumber), pName,
				String.valueOf(System.currentTimeMillis()), Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX);
		refresh();
	}

	private void toastDeleted(int pDelNum) {
		// Zero rows gets its own message, one row gets the singular string and any other count the
		// plural; 3, for example, shows "3" followed by the plural string.
		if (pDelNum == 0) {
			Toast.makeText(this, getString(R.string.deny_list_no_delete_numbers), Toast.LENGTH_SHORT).show();
		} else if (pDelNum == 1) {
			Toast.makeText(this, new Integer(pDelNum).toString() + getString(R.string.deny_list_delete_number),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, new Integer(pDelNum).toString() + getString(R.string.deny_list_delete_numbers),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The pickers hand the number back whatever the result code is
		// (ReadAddressBookActivity always answers RESULT_CANCELED); an empty "Num" means none.
		if (data != null)
			addNumber(data.getStringExtra("Num"), data.getStringExtra("Name"));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The list position equals the cursor position because the adapter shows c's rows in
		// order.
		c.moveToPosition(position);
		// The row id, not the list position, keys the update and the delete; it is final so the
		// dialog listeners can use it.
		final String Id = c.getString(c.getColumnIndex(Global.TABLE_NUMBER_COLUMN_NAME_ROWID));
		String Number = c.getString(c.getColumnIndex(Global.TABLE_NUMBER_COLUMN_NAME_NUMBER));
		// The dialog opens with the row's current process already selected.
		selectProcessNum = processIndex(c.getString(c.getColumnIndex(Global.TABLE_NUMBER_COLUMN_NAME_PROCESS)));
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.deny_list_process) + " " + Number)
				.setSingleChoiceItems(R.array.deny_list_single_select_dialog, selectProcessNum,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								selectProcessNum = whichButton;
							}
						})
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Index 1 stores delete; any other index stores move to junk box.
								sql.updateNumberProcess(Id, selectProcessNum == 1 ? Global.NUMBER_PROCESS_DELETE
										: Global.NUMBER_PROCESS_MOVE_TO_JUNKBOX);
								refresh();
								dialog.dismiss();
							}
						})
				.setNeutralButton(getString(R.string.junk_box_dialog_process_button_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								toastDeleted(sql.deleteNumber(Id));
								refresh();
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						});
		dialog.create();
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item ids 0 and 1 are the cases of onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.menu_add_new_number).setIcon(R.drawable.menu_add);
		menu.add(0, 1, 1, R.string.menu_remove_all_numbers).setIcon(R.drawable.menu_delete);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			new AlertDialog.Builder(this)
					.setTitle(R.string.menu_add_new_number)
					.setItems(R.array.select_dialog_items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 opens the contacts picker, item 1 the inbox picker, and any
							// other item the typed-number dialog.
							if (which == 0) {
								Intent intent = new Intent();
								intent.setClass(DenyListActivity.this, ReadAddressBookActivity.class);
								startActivityForResult(intent, REQUEST_CONTACTS);
							} else if (which == 1) {
								Intent intent = new Intent();
								intent.setClass(DenyListActivity.this, ListInboxActivity.class);
								startActivityForResult(intent, REQUEST_INBOX);
							} else {
								inputNumber();
							}
						}
					})
					.show();
			break;
		case 1:
			// Clearing the list waits for this confirmation; the toast then shows how many rows
			// went.
			new AlertDialog.Builder(this)
					.setTitle(R.string.deny_list_dialog_delete_confirm_title)
					.setMessage(getString(R.string.deny_list_dialog_delete_confirm_text))
					.setPositiveButton(getString(R.string.dialog_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									toastDeleted(sql.deleteAllNumbers());
									refresh();
									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(R.string.dialog_cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
					.show();
			break;
		default:
			return false;
		}
		return true;
	}

	// ask for a number typed in
	private void inputNumber() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.input_number_text_dialog, null);
		final EditText numberEdit = (EditText) textEntryView.findViewById(R.id.number_edit);
		new AlertDialog.Builder(this)
				.setTitle(R.string.deny_list_number_input_title)
				.setView(textEntryView)
				.setPositiveButton(getString(R.string.dialog_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The typed number has no name, so addNumber stores it as
								// NUMBER_NAME_UNKNOWN; an empty field adds nothing.
								addNumber(numberEdit.getText().toString(), null);
								dialog.dismiss();
							}
						})
				.setNegativeButton(getString(R.string.dialog_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
				.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cursor is closed before the database it reads from.
		c.close();
		sql.Close();
	}
}
