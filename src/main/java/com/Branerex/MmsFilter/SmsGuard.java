/*
 * Shows the junk box: SMS rows kept in a SQLite table, listed through ConversationsCursorAdapter.
 * onCreate opens the database, makes sure the table exists, prepares JunkBoxStorage and takes the
 * first cursor; on SDK levels below 4 it also shows two first-run dialogs once, remembered by a
 * marker file. onStart binds the list and starts a background thread that polls the row count
 * every second and, on a change, sends message 10001 to a main-thread Handler that calls onResume,
 * which requeries and rebinds the list. Clicking a row offers delete or move to inbox, and the
 * options menu offers delete all, the deny list, preferences and market links.
 */
package com.Branerex.MmsFilter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;

public class SmsGuard extends ListActivity {
	/**
	 * Package name searched for by the market links in the trial dialog and menu item 4.
	 */
	public static String appid = "com.Branerex.JunkFirewall";
	/**
	 * Publisher name searched for by the "other apps" dialog button and menu item 3.
	 */
	public static String pub = "SamplePublisher";
	private SqlLiteUtils sql;
	private JunkBoxStorage jbs;
	private Cursor c;
	private WebView webview;
	/**
	 * Kept as a field, but nothing in this class reads or writes it after its initializer.
	 */
	private int selectProcessNum = 0;
	Looper mLooper = null;
	Handler changeHandler;
	private Thread t;
	/**
	 * Last row count seen by the UI; the poller compares fresh counts against it to decide whether
	 * to refresh.
	 */
	private volatile int cursorCount; 

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_junk_box));
        setContentView(R.layout.main);
        webview = (WebView)findViewById(R.id.webview);
    	webview.getSettings().setJavaScriptEnabled(true);
    	webview.loadUrl("http://www.sample-publisher.example/mobile.html");
        
       	// Build.VERSION.SDK is the API level as a string; the first-run dialogs are shown only
       	// below level 4.
       	if (Integer.parseInt(Build.VERSION.SDK) < 4) {
       		// The marker file's existence means the dialogs were already shown; it is created
       		// after both are shown, so later launches skip them.
       		File autoupdateFile = new File("/data/data/com.Branerex.MmsFilter/more_than_one");
       		if (!autoupdateFile.exists()) {
				try {
					AlertDialog dialog = new AlertDialog.Builder(this).setIcon(
	                		android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.pref_notif_title)).setMessage(getString(R.string.first_warning)).setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					        .show(); 
				// Shown after the warning dialog, so it appears on top of it.
				dialog = new AlertDialog.Builder(this).setIcon(
                		android.R.drawable.ic_dialog_alert).setTitle(getString(R.string.trial_title)).setMessage(getString(R.string.trial_content)).setPositiveButton(R.string.button_buy,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								Uri uri = Uri.parse("market://search?q=pname:" + appid);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
								finish();
							}
						}).setNeutralButton(R.string.other_app, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								Uri uri = Uri.parse("market://search?q=pub:" + pub);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);
								finish();
							}
						}).setNegativeButton(R.string.button_later,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						        .show(); 

	            autoupdateFile.createNewFile();
				} catch (Exception e) {
					e.printStackTrace();
				} 
       		}
       	}

		// open the sqlite service
		sql = new SqlLiteUtils();
		// The database must be open before the table is created and before listJunkSms queries it.
		sql.OpenDatabase("SmsGuardDB");
		sql.createJunkboxTable("Junkbox");
		
		jbs = new JunkBoxStorage();
		jbs.init();
		
		// obtain the junk box
		c = sql.listJunkSms();
		startManagingCursor(c);
		// Created on the main thread, so handleMessage, and the onResume it calls, run on the UI
		// thread even though the poller sends the messages.
		changeHandler = new Handler() {
	        @Override
	        public void handleMessage(Message msg) {
	            if (msg.what == 10001) {
	        		onResume();
	            }
	        }
	    };
    }

	@Override
	public void onStart() {
		super.onStart();

		// Baseline count so the poller does not report a change until the table really grows or
		// shrinks.
		cursorCount = c.getCount();
		
		// create our list and custom adapter  
        ListAdapter adapter = new ConversationsCursorAdapter(this,R.layout.conversations_item,c,new String[]{"body","person","address","date"},new int[]{android.R.id.text1,android.R.id.text2});
        setListAdapter(adapter);
		// A new polling thread is started on every onStart; onStop interrupts it, which ends its
		// loop.
		t = new Thread() {
			public void run() {
				Looper.prepare();
				while(true) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt that lands outside the sleep leaves the interrupt flag set,
						// so the next sleep throws at once and the thread still ends here.
						return;
					}
					try {
						// Each poll uses its own short-lived cursor, closed right after the count
						// is read, separate from the cursor bound to the list.
						Cursor cTemp = sql.listJunkSms();
						int _count = cTemp.getCount();
						cTemp.close();
						// Only a change in row count is reported; e.g. 3 rows becoming 2 after a
						// delete sends one 10001 message.
						if (_count != cursorCount) {
							// cursorCount is written here and in onStart from different threads;
							// it is volatile, so each thread sees the other's last write.
							cursorCount = _count;
				            Message msg = changeHandler.obtainMessage();
				            msg.what = 10001;
				            changeHandler.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
        };
        t.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the poller started in onStart; onStart builds a new one on the next start.
		t.interrupt();
	}
	
    @Override
    public void onResume() {
    	super.onResume();
    	// The cursor is requeried and a new adapter is set on every resume, so the list also
    	// refreshes after a delete or a move to the inbox; the old cursor is closed.
    	Cursor old = c;
    	c = sql.listJunkSms();
    	startManagingCursor(c);
        // create our list and custom adapter  
        ListAdapter adapter = new ConversationsCursorAdapter(this,R.layout.conversations_item,c,new String[]{"body","person","address","date"},new int[]{android.R.id.text1,android.R.id.text2});
        setListAdapter(adapter);
        stopManagingCursor(old);
        old.close();
        // if the list is empty we display the menu
        try {
	        if (c != null) {
	        	if (c.getCount() == 0) {
	        		// Posting defers openOptionsMenu until the current resume has run, so an empty
	        		// junk box opens the menu once the screen is up.
	        		getListView().post(new Runnable() {
	        		    public void run() {
	        		        openOptionsMenu();
	        		    }
	        		});
	        	}
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        c.moveToPosition(position);
        int Column = c.getColumnIndex("_id");
        final String Id = c.getString(Column);
        Column = c.getColumnIndex("body");
        final String Body = c.getString(Column);
		// The row is read now: a refresh while the dialog is open replaces c.
		int numberColumn = c.getColumnIndex("address");
		int dateColumn = c.getColumnIndex("date");
		final String Number = c.getString(numberColumn);
		final String Date = c.getString(dateColumn);
		// The dialog's callbacks use only the id, body, number and date copied above, never the
		// shared cursor.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.junk_box_dialog_process_title)
				.setMessage(Body)
				.setPositiveButton(
						getString(R.string.junk_box_dialog_process_button_delete),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// deleteJunk returns the number of rows removed, which is shown in
								// the toast; the poller later sees the lower count and refreshes
								// the list.
								int delNum = sql.deleteJunk(Id);
								Toast.makeText(SmsGuard.this,
										new Integer(delNum).toString()
												+ getString(R.string.junk_box_delete_inform),
										Toast.LENGTH_SHORT).show();
								dialog.dismiss();
							}
						})
				.setNegativeButton(
						getString(R.string.junk_box_dialog_process_button_not_junk),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// move to inbox
								jbs.moveToInbox(SmsGuard.this, Id, Number, Body, Date);
								
								dialog.dismiss();
							}
						}
						);
				dialog.create();// 建立
				dialog.show();// 顯示

	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item ids 0 to 4 are the cases handled in onOptionsItemSelected.
        menu.add(0, 0, 0, R.string.menu_delete_all).setIcon(R.drawable.menu_delete);
        menu.add(0, 1, 1, R.string.menu_deny_list).setIcon(R.drawable.menu_deny_list);
        menu.add(0, 2, 2, R.string.menu_preference).setIcon(R.drawable.menu_preferences);
        menu.add(0, 3, 3, R.string.other_app);
        menu.add(0, 4, 4, R.string.button_buy);
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 0:
        	AlertDialog.Builder dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.junk_box_dialog_delete_confirm_title)
			.setMessage(getString(R.string.junk_box_dialog_delete_confirm_text)).setPositiveButton(
					getString(R.string.dialog_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							sql.deleteAllJunks();
							// The count is read from the cursor listed before onResume requeries,
							// and is reported as the number deleted: 1 selects the singular text,
							// more the plural, 0 the nothing-deleted text.
							int delNum = c.getCount();
			        		if (delNum > 0) {
			        			if (delNum == 1) {
			        				Toast.makeText(
			        						SmsGuard.this,
												new Integer(delNum).toString()
														+ getString(R.string.junk_box_delete_junk),
												Toast.LENGTH_SHORT).show();
			        			} else {
			        				Toast.makeText(
			        						SmsGuard.this,
			        						new Integer(delNum).toString()
			        								+ getString(R.string.junk_box_delete_junks),
			        								Toast.LENGTH_SHORT).show();			        				
			        			}
			        			// Refreshes the list at once instead of waiting for the poller.
			        			onResume();
			        		} else {
			        			Toast.makeText(SmsGuard.this, getString(R.string.junk_box_no_delete_junks), Toast.LENGTH_SHORT).show();
			        		}
							dialog.dismiss();
						}
					})
			.setNegativeButton(
					getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							dialog.dismiss();
						}
					}
					);
			dialog.create();// 建立
			dialog.show();// 顯示
        	break;
        case 1:
        	{
		        Intent intent = new Intent();
		        intent.setClass(this, DenyListActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
        	}
        	break;
        case 2:
        	{
		        Intent intent = new Intent();
		        intent.setClass(this, SmsGuardConfigActivity.class);
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
	        }
        	break;
        case 3:
			{
			Uri uri = Uri.parse("market://search?q=pub:" + pub);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			// The junk box closes after handing off to the market.
			finish();
			}
			break;
        case 4:
			{
			Uri uri = Uri.parse("market://search?q=pname:" + appid);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			finish();
			}
			break;
        default:
        	// Unknown ids return false so the menu event is not treated as consumed.
        	return false;
        }
        return true;
	}
}
