/*
 * Tests ScheduleProgramManager bookings end to end under Robolectric. A booking for tomorrow must
 * show in checkSchedule and as an alarm at the program's date and time. The alarm's saved intent
 * must carry the receiver action, the channel id and the live flag. Firing it twice yields first a
 * notification, then a dialog naming the channel and title, and deleting the booking clears both
 * the check and the alarm. A second test books the same 12:30 program on two consecutive days and
 * expects two alarms, the earliest at 12:30 tomorrow. After each test the singleton is cleared and
 * AppDriver.endProcess runs.
 */
package com.elritia.mobiletv.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elritia.mobiletv.activity.AppDriver;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.entity.Program;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScheduleProgramManagerTest
{
    @After
    public void endProcess() throws Exception
    {
	// the manager keeps the activity it was first made with, the store its database
	ScheduleProgramManager.instance = null;
	AppDriver.endProcess();
    }

    @Test
    public void aBookingSetsAnAlarmThatTheReceiverTurnsIntoANotificationThenADialogAndCancelRemovesIt() throws Exception
    {
	// Tomorrow keeps the booking in the future. The same Calendar is later set to 20:30:00.000 to
	// give the expected trigger time.
	Calendar tomorrow = Calendar.getInstance();
	tomorrow.add(Calendar.DAY_OF_MONTH, 1);
	Program program = new Program();
	program.setTitle("足球之夜");
	// The play date is passed as a yyyy-MM-dd string and the time as HH:mm:ss.
	program.setPlayDate(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()));
	program.setPlayTime("20:30:00");
	program.setChannel_id(15);
	program.setChannel_Name("CCTV-5");
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	ScheduleProgramManager manager = ScheduleProgramManager.getInstance(activity);

	manager.scheduleProgram(program);

	// A booked program checks as non-zero, and it checks as 0 once deleted at the end.
	assertNotEquals(0, manager.checkSchedule(program));
	Application app = RuntimeEnvironment.getApplication();
	ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
	assertNotNull(alarm);
	tomorrow.set(Calendar.HOUR_OF_DAY, 20);
	tomorrow.set(Calendar.MINUTE, 30);
	tomorrow.set(Calendar.SECOND, 0);
	tomorrow.set(Calendar.MILLISECOND, 0);
	// If today is day D, the expected trigger is D+1 at 20:30:00.000 local time, in epoch
	// milliseconds.
	assertEquals(tomorrow.getTimeInMillis(), alarm.getTriggerAtMs());
	Intent intent = shadowOf(alarm.operation).getSavedIntent();
	assertEquals("com.elritia.mobiletv.common.AlarmReceiver", intent.getAction());
	// The channel id was set as the int 15 but travels as the string "15".
	assertEquals("15", intent.getStringExtra("mChannelID"));
	assertTrue(intent.getBooleanExtra("isLive", false));

	// the alarm goes off: the receiver of the manifest puts up the notification
	alarm.operation.send();
	// Idling the main looper lets the broadcast reach the receiver before the checks.
	shadowOf(Looper.getMainLooper()).idle();
	NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	assertEquals(1, shadowOf(notifications).size());
	// The first delivery leaves Constant.isFirstAlarm false. Sending the same PendingIntent again
	// then leads to the dialog instead.
	assertTrue(!Constant.isFirstAlarm);

	// the notification tapped while the app runs: the receiver asks whether to play the channel
	alarm.operation.send();
	shadowOf(Looper.getMainLooper()).idle();
	// The message holds the channel name, a space, then the title.
	AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
	assertNotNull(dialog);
	assertTrue(shadowOf(dialog).getMessage().toString().contains("CCTV-5 足球之夜"));

	// cancelling the booking takes its alarm away
	manager.deleteSchedule(program);
	assertEquals(0, manager.checkSchedule(program));
	// After deleteSchedule no alarm remains scheduled.
	assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void noonBookingsOnTwoDaysEachGetTheirOwnAlarmAtNoonOnA12HourDevice() throws Exception
    {
	// Robolectric's en-US device shows 12-hour time
	Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	// The @After hook cleared the previous instance, so this activity is the one kept.
	ScheduleProgramManager manager = ScheduleProgramManager.getInstance(activity);
	Calendar day = Calendar.getInstance();
	// Each pass moves the day one further, booking tomorrow and the day after at the same 12:30
	// time.
	for (int i = 0; i < 2; i++)
	{
	    day.add(Calendar.DAY_OF_MONTH, 1);
	    Program program = new Program();
	    program.setTitle("午间新闻");
	    program.setPlayDate(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()));
	    program.setPlayTime("12:30:00");
	    program.setChannel_id(15);
	    program.setChannel_Name("CCTV-5");
	    manager.scheduleProgram(program);
	}

	ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
	    .getSystemService(Context.ALARM_SERVICE));
	// There are two alarms, so the second booking does not replace the first even though title,
	// time and channel match.
	assertEquals(2, alarms.getScheduledAlarms().size());
	Calendar tomorrowNoon = Calendar.getInstance();
	tomorrowNoon.add(Calendar.DAY_OF_MONTH, 1);
	tomorrowNoon.set(Calendar.HOUR_OF_DAY, 12);
	tomorrowNoon.set(Calendar.MINUTE, 30);
	tomorrowNoon.set(Calendar.SECOND, 0);
	tomorrowNoon.set(Calendar.MILLISECOND, 0);
	// The earliest alarm falls at hour 12 tomorrow, so the device's 12-hour setting does not shift
	// the noon time.
	assertEquals(tomorrowNoon.getTimeInMillis(), alarms.getNextScheduledAlarm().getTriggerAtMs());
    }
}
