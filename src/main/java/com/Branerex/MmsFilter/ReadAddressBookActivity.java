/*
 * Lets the user pick one phone number from the address book and returns it, with the contact's
 * name, to the activity that started this one. onCreate queries all named people sorted by name,
 * binds the names to the list, and sets an empty cancelled result up front. A click on a name
 * scans the phone table for rows of that person, offers them in a dialog as "label number"
 * strings, and on selection cuts the number back out of the chosen string, formats it and finishes
 * with the number and name as extras.
 */
package com.Branerex.MmsFilter;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.Contacts.People;
import android.provider.Contacts.Phones;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.Branerex.Utils.NumberUtils;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Read all address book contacts and present a list of users phone numbers
 * listed by name.
 * 
 * Clicking on a name will cause a dialog to open which allows a list of phone
 * numbers to be selected. This selection is returned to the activity who
 * started this activity and the user is returned to the previous activity.
 * Pressing back on the currently opened activity will cancel the number
 * selection process.
 */
public class ReadAddressBookActivity extends ListActivity {

	/**
	 * People cursor shared by onCreate and onListItemClick; it also backs the list adapter, so a
	 * list position is also a row position in it.
	 */
	Cursor c;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTheme(android.R.style.Theme_Translucent);
		// Default values if we cancel the activity
		Intent i = new Intent();
		// Empty "Num" and "Name" extras are the result the caller receives if the user leaves with
		// back instead of choosing a number.
		i.putExtra("Num", "");
		i.putExtra("Name", "");
		this.setResult(RESULT_CANCELED,i);
		
		// Only people whose name is not the empty string are listed, in ascending name order.
		c = getContentResolver().query(Contacts.People.CONTENT_URI, null,
                "name!=?", new String[] { "" }, "name ASC");
		
		// The activity manages the cursor's lifecycle, so it is not closed by hand here.
		startManagingCursor(c);
		
		// create our list adapter  
        ListAdapter adapter = new SimpleCursorAdapter(this,android.R.layout.simple_list_item_1,c,new String[]{android.provider.Contacts.People.NAME},new int[]{android.R.id.text1});
        setListAdapter(adapter);
        
       
        // These indices come from the People cursor; the loop below only uses them to log each
        // row's name, number and type.
        int numColumn = c.getColumnIndex(Phones.NUMBER);
        int nameColumn = c.getColumnIndex(Phones.NAME);
        int typeColumn = c.getColumnIndex(Phones.TYPE);
        
        final String names [] = c.getColumnNames();
        for(int j1 = 0; j1 < names.length; j1++) {
        	Log.d("name",names[j1]);
        }
        
        final ArrayList<String> nums = new ArrayList<String>();
        
        // moveToFirst returns false when the query gave no rows, which skips the do-while that
        // would otherwise read a row that does not exist.
        boolean hasRows = c.moveToFirst();
        Log.d("num", String.valueOf(c.getCount()));
        // an empty address book has no row to read
        if (hasRows) {
	        do {
	        	String name = c.getString(nameColumn);
	        	String number = c.getString(numColumn);
	        	String type = c.getString(typeColumn);
	        	if (name != null) {
	        		Log.d("name",name);
	        	}
	        	if (type != null) {
	        		Log.d("type",type);
	        	}
	        	if (number != null) {
	        		Log.d("phone",number);
	        	}
	        } while(c.moveToNext());
        }
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	        // Positions the shared cursor on the clicked row before its id and name are read.
	        c.moveToPosition(position);

	        int Column = c.getColumnIndex(People._ID);
	        String Id = c.getString(Column);
	        
	        // The phone query has no selection, so every phone row is read and filtered by person
	        // id in the loop below.
	        Cursor pCur = getContentResolver().query(Phones.CONTENT_URI, null, 
	        		  null, 
	        		  null, null); 
	        
	        int idColumn = pCur.getColumnIndex(Phones.PERSON_ID);	        
	        // The name comes from the People cursor c, not from the phone cursor.
	        int nameColumn = c.getColumnIndex(Phones.NAME);
	        int numColumn = pCur.getColumnIndex(Phones.NUMBER);
	        int typeColumn = pCur.getColumnIndex(Phones.TYPE);
	        final String name = c.getString(nameColumn);
	        int length = pCur.getCount();
	        pCur.moveToFirst();
	        // Holds flat pairs, type then number, e.g. ["type", "555 1234", "type", "555 9876"]
	        // for a person with two numbers.
	        final Vector<String> vector = new Vector<String>();
	        for (int i =0;i < length; i++ ) {
	        	pCur.moveToPosition(i);
	        	String personID = pCur.getString(idColumn);
	        	String number = pCur.getString(numColumn);
	        	String type = pCur.getString(typeColumn);
	        	if (personID.equals(Id)) {
	        		// Phone rows with a null or empty number are skipped, so a person with only
	        		// empty numbers gets the toast instead of a dialog.
	        		if (number != null && number.length() > 0) {
		        		vector.add(type);
		        		vector.add(number);
		        		Log.d("type",type);
	        			Log.d("phone",number);
	        		}
	        	}
	        }
	        // The phone cursor is unmanaged, so it is closed here once the pairs are copied out.
	        pCur.close();

	        
	        if (vector.size() > 0) {
		        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		        builder.setTitle(R.string.read_addressbook_dialog_select_num);
		        // One entry per pair: a vector of 4 elements gives 2 dialog items.
		        final String[] nums = new String[vector.size()/2];
		        for (int i=0;i<nums.length;i++) {
		        	String t = vector.elementAt(i*2);
		        	String n = vector.elementAt(i*2+1);
		        	// Convert phone type to meaningful string
		        	switch(Integer.parseInt(t)) {
		        		case Phones.TYPE_CUSTOM:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_custom);
		        			break;
		        		case Phones.TYPE_HOME:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_home);
		        			break;
		        		case Phones.TYPE_MOBILE:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_mobile);
		        			break;
		        		case Phones.TYPE_WORK:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_work);
		        			break;
		        		case Phones.TYPE_FAX_WORK:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_fax_work);
		        			break;
		        		case Phones.TYPE_FAX_HOME:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_fax_home);
		        			break;
		        		case Phones.TYPE_OTHER:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_other);
		        			break;
		        		// Any type without its own case is labelled the same as TYPE_OTHER.
		        		default:
		        			t = getResources().getString(R.string.read_addressbook_dialog_num_other);
		        			break;
		        	}
		        	// e.g. a mobile entry with number 555 1234 becomes the mobile label, a space,
		        	// then "555 1234".
		        	nums[i] = t + " " + n;
		        }
		        builder.setItems(nums, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int whichButton) {
		                Intent i = new Intent();
		    	        String s = nums[whichButton];
		    	        // Return number and the users name
		                String number = s.substring(s.indexOf(" ")+1);
		                number = NumberUtils.formatNumber(number);
		                i.putExtra("Num",number);
		                i.putExtra("Name",name);
		                // The chosen number and the contact name are attached to the result before
		                // the activity finishes.
		                ReadAddressBookActivity.this.setResult(RESULT_CANCELED,i);
		                dialog.dismiss();
		                ReadAddressBookActivity.this.finish();
		            }
		        });
		        builder.create();
		        builder.show();
	        } else {
	        	Toast.makeText(this, R.string.read_addressbook_no_phone_nums, Toast.LENGTH_LONG).show();
	        }
	}

	 /**
     * Format the phone number before storing it. Removes any spaces, dashes
     * and commas.
     * 
     * @param pNum Number
     * @return Cleaned number
     */    
    public String formatNumber(String pNum) {
    	// Strips spaces, dashes and commas, e.g. "555 12-34,5" becomes "5551234 5" without the
    	// space, i.e. "55512345"; a number with none of them comes back unchanged.
    	if (pNum.contains(" "))
        	pNum = pNum.replace(" ", "");
        if (pNum.contains("-"))
        	pNum = pNum.replace("-", "");
        if (pNum.contains(",")) {
        	pNum = pNum.replace(",", "");
        }
        return pNum;
    }    
}
