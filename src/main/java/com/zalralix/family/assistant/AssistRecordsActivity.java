/*
 * Shows the assist records returned by AssistRecordsContract.getAllRecords() in a list, and offers
 * getSectionHeader, formatTime and getActionLabel for turning a record's time and action code into
 * text. A long press copies the row's time and phone number into the static selectedTime and
 * selectedPhone, then opens a GridMenu whose choice comes back to onItemClick to delete that
 * record, call the number or text it. The title's right icon opens a menu with only delete-all.
 * onResume caches today's day key, which getSectionHeader compares against, and marks every record
 * read.
 */
package com.zalralix.family.assistant;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralix.family.BaseActivity;
import com.zalralix.family.FamilyApplication;
import com.zalralix.family.R;
import com.zalralix.family.provider.AssistRecordsContract;
import com.zalralix.family.widget.GridMenu;
import com.zalralix.family.widget.MenuItem;
import com.zalralix.family.widget.OnMenuItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AssistRecordsActivity extends BaseActivity
    implements OnMenuItemClickListener
{

    // Packs year, month and day into one value so that two times can be compared by day
    private static long dayKey(long l)
    {
        // Date fields follow the default time zone, so two instants share a key only when they
        // fall on the same local day. The day fills the low 8 bits, month plus one bits 8 to 15,
        // and getYear() the bits above, so a later day always gives a larger key.
        Date date = new Date(l);
        return (long)(date.getDate() + ((date.getYear() << 16) + ((date.getMonth() + 1) << 8)));
    }

    /**
     * Returns the local hour and minute as "HH:mm", for example 14:05. A zero or negative time
     * gives null, and so does a formatting exception, which is only printed.
     */
    public static String formatTime(long l)
    {
        if(l <= 0L)
        {
            logDebug("getFormatedTimeText lDate:" + l);
            return null;
        }
        String s;
        Date date;
        s = null;
        date = new Date(l);
        try {
            s = new SimpleDateFormat("HH:mm").format(date);
        }
        catch(Exception e) {
           e.printStackTrace();
        }
        logDebug("getFormatedTimeText()  retDate===" + s);
        return s;
    }

    /**
     * Logs at error level under a fixed tag, and only while FamilyApplication.isDebug is set.
     */
    static void logDebug(String s)
    {
        if(FamilyApplication.isDebug)
            Log.e("SAssistRecordsActivity", s);
    }

    /**
     * Codes 1 to 12, 16 and 17 have their own labels. Any other code, such as 0, 13 or 15, falls
     * to the unknown-assist text.
     */
    public final String getActionLabel(int i)
    {
        Resources resources = getResources();
        switch(i)
        {
        default:
            return getResources().getString(R.string.unknown_assist);

        case 3:
            return resources.getString(R.string.unlock_opt);

        case 4:
            return resources.getString(R.string.reset_opt);

        case 1:
            return resources.getString(R.string.get_location);

        case 2:
            return resources.getString(R.string.edit_contact);

        case 5:
            return resources.getString(R.string.set_data);

        case 6:
            return resources.getString(R.string.set_status);

        case 7:
            return resources.getString(R.string.set_ecm);

        case 8:
            return resources.getString(R.string.set_bt);

        case 9:
            return resources.getString(R.string.set_wifi);

        case 10:
            return resources.getString(R.string.set_gps);

        case 11:
            return resources.getString(R.string.set_sound);

        case 12:
            return resources.getString(R.string.set_bright);

        case 16:
            return resources.getString(R.string.data_control_title);

        case 17:
            return resources.getString(R.string.reboot);
        }
    }

    /**
     * Returns the "today" string when dayKey matches the key cached by the last onResume,
     * otherwise "yy.MM.dd". A zero or negative time returns null.
     */
    public final String getSectionHeader(long l)
    {
        if(l <= 0L)
        {
            logDebug("getSectionHeadText lDate:" + l);
            return null;
        }
        String s;
        Date date;
        s = null;
        date = new Date(l);
        if(dayKey(l) == today)
            s = getString(R.string.today);
        else {
        try {
            s = new SimpleDateFormat("yy.MM.dd").format(date);
        }
        catch(Exception e) {
           e.printStackTrace();
        } }
        logDebug("getFormatedDateText()  retDate===" + s);
        return s;
    }

    /**
     * Delete-all needs no selection. Call, SMS and delete act on the static selection left by the
     * most recent long press.
     */
    @Override
    public final void onItemClick(MenuItem menuitem)
    {
        if(menuitem.getId() == R.id.menu_delete_all)
            AssistRecordsContract.deleteAllRecords();
        else {
        switch(menuitem.getId()) {
            case R.id.menu_call:
            	// Skipped when no number was captured, so no "tel:" or "smsto:" Uri is built with
            	// an empty number.
            	if(!TextUtils.isEmpty(selectedPhone))
                {
                    startActivity(new Intent("android.intent.action.CALL", Uri.fromParts("tel", selectedPhone, null)));
                }
            	break;
            case R.id.menu_sms:
            	if(!TextUtils.isEmpty(selectedPhone))
                {
                    startActivity(new Intent("zalralix.intent.action.SENDTO", Uri.fromParts("smsto", selectedPhone, null)).setFlags(0x10008000));
                }
            	break;
            case R.id.menu_delete:
            	// The record is identified by its time value, which the long press read from
            	// cursor column 4.
            	AssistRecordsContract.deleteRecord(selectedTime);
            	break;
            }
        } 
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        View backView;
        super.onCreate(bundle);
        // This must run before setContentView, because Android rejects window features requested
        // after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Both layouts must contain recordList and emptyText, which are used below without null
        // checks, while the title view is optional.
        if(!FamilyApplication.isZalralixBrand)
            setContentView(R.layout.assist_records_main);
        else 
            setContentView(R.layout.s_assist_records_main);
        final View titleView = findViewById(R.id.title);
        if(titleView != null)
        {
            backView = titleView.findViewById(R.id.tleftImage);
            final TextView textview = (TextView)titleView.findViewById(R.id.tmiddleText);
            textview.setText(R.string.s_assit_records);
            final ImageView rightImage = (ImageView)titleView.findViewById(R.id.trightImage);
            rightImage.setImageResource(R.drawable.s_delete_normal);
            rightImage.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public final void onClick(View v)
                {
                    finish();
                }
            });
            rightImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v)
                {
                    logDebug("more onClick");
                    final GridMenu gridmenu = new GridMenu(AssistRecordsActivity.this);
                    gridmenu.setListener(AssistRecordsActivity.this);
                    gridmenu.addItem(R.id.menu_delete_all, R.string.menu_delete_all).setColor(R.color.cd1_primary_red);
                    gridmenu.show();
                }
            });
        }
        context = this;
        listView = (ListView)findViewById(R.id.recordList);
        listView.setEmptyView(findViewById(R.id.emptyText));
        adapter = new AssistRecordAdapter(this, this, AssistRecordsContract.getAllRecords());
        listView.setAdapter(adapter);
        // Short taps do nothing, so every per-record action goes through the long-press menu.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView adapterview, View view, int i, long l)
            {
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        @Override
        public final boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
        {
            logDebug("onItemLongClick position=" + i);
            // If the item is not a Cursor, the previous selection stays and the menu then acts on
            // it.
            if(adapter.getItem(i) instanceof Cursor)
            {
                selectedTime = ((Cursor)adapter.getItem(i)).getLong(4);
                selectedPhone = ((Cursor)adapter.getItem(i)).getString(1);
            }
            final GridMenu gridmenu = new GridMenu(AssistRecordsActivity.this);
            gridmenu.setListener(AssistRecordsActivity.this);
            gridmenu.addItem(R.id.menu_delete, R.string.menu_delete).setColor(R.color.cd1_primary_red);
            gridmenu.addItem(R.id.menu_call, R.string.menu_call).setColor(R.color.cd1_primary_green);
            gridmenu.addItem(R.id.menu_sms, R.string.menu_sms).setColor(R.color.cd1_primary_orange);
            gridmenu.show();
            // Returning true consumes the long press.
            return true;
        }
        });
    }

    @Override
    protected void onDestroy()
    {
        // Gives the adapter a null cursor so it drops the records cursor before the activity goes
        // away.
        adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        // Recomputed on each resume so that getSectionHeader labels the current day as today.
        today = dayKey(System.currentTimeMillis());
        resumed = true;
        super.onResume();
        AssistRecordsContract.markAllRead();
    }

    public ListView listView;
    AssistRecordAdapter adapter;
    Context context;
    /**
     * True between onResume and onPause. It is static, so it can be read without an instance.
     */
    public static boolean resumed = false;
    private static long today;
    static long selectedTime = 0L;
    /**
     * Written by the long-press handler and read in onItemClick; they are not cleared after use.
     */
    static String selectedPhone = null;

}
