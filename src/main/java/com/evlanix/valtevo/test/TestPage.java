/*
 * Builds a debug page of buttons, each of which runs one of this page's own zero-argument methods
 * by name when tapped. Once views are bound, updateContent fills the container a single time
 * through addButtons, which pairs each label with a method name. addButton wires each click to
 * exec, which finds that method by reflection and invokes it on this page. The methods open other
 * pages and activities, send a broadcast, show a time-span dialog, share to WeChat, post a
 * notification or force a crash.
 */
package com.evlanix.valtevo.test;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.page.ActionBarPage;
import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.android.utils.BitmapUtil;
import com.evlanix.android.utils.T;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.valtevo.MainActivity;
import com.evlanix.valtevo.R;
import com.evlanix.valtevo.gui.page.CommonWebViewPageV3;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromClassMate;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromClassMate_;
import com.evlanix.valtevo.gui.page.joinlesson.InviteToJoinFromContactPage_;
import com.evlanix.valtevo.gui.page.personalcenter.NoteListPage_;
import com.evlanix.valtevo.gui.page.sitepages.BaseRangeSiteChoosePage;
import com.evlanix.valtevo.model.beans.InviteToJoinInfo;
import com.evlanix.valtevo.model.beans.TimeSpan;
import com.evlanix.valtevo.task.ShareTask;
import com.evlanix.valtevo.view.TimeSpanSelectorDialogV2;
import com.evlanix.valtevo.view.TimeSpanSelectorDialogV2_;
import com.evlanix.net.Utility;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class TestPage extends ActionBarPage
{

    @ViewById
    LinearLayout container;

    /**
     * The layout is inflated with no parent, so the root view's own layout_ attributes are not
     * applied.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle b)
    {
        View result = inflater.inflate(R.layout.fragment_test_page, null);

        return (result);
    }

    /**
     * Each button is full width and content height, with 15-pixel margins on the top, left and
     * right. There is no bottom margin, so only the top margin spaces stacked buttons.
     */
    private static LinearLayout.LayoutParams getDefaultLayoutparams()
    {
        LinearLayout.LayoutParams result = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        result.topMargin = 15;
        result.leftMargin = 15;
        result.rightMargin = 15;

        return (result);
    }

    /**
     * getDeclaredMethod searches TestPage itself, so the name must be declared in this class, not
     * inherited, and the method must take no parameters. A misspelt name, or an exception thrown
     * by the method, is only printed as a stack trace.
     */
    private static void exec(Object object, String methodName)
    {
        try
        {
            Method method = TestPage.class.getDeclaredMethod(methodName, (Class[]) null);
            method.invoke(object, (Object[]) null);
        }
        catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * string is the button label and string2 is the method name handed to exec on click; buttons
     * are appended to container in call order.
     */
    private void addButton(String string, final String string2)
    {
        Button button = new Button(getActivity());

        button.setText(string);

        button.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                exec(TestPage.this, string2);
            }
        });

        container.addView(button, getDefaultLayoutparams());
    }

    @AfterViews
    protected void updateContent()
    {
        // Buttons are added only while the container holds at most one child, so a later pass,
        // with the thirteen buttons already in place, adds nothing. A null container skips the
        // step as well.
        if (container != null && container.getChildCount() <= 1)
            addButtons();
    }

    private void addButtons()
    {
        // Each second argument must match a method name below exactly, because exec resolves it by
        // reflection. Renaming a method without updating its string breaks only that button, and
        // only at run time.
        addButton("打开Note list页面", "openNoteListPage");
        addButton("打开测试页面", "openLevelTestPage");
        addButton("发送分享成功广播", "sendShareResultBroadcast");
        addButton("打开新的日期选择控件", "showTimeSpanSelectorDialogV2");
        addButton("打开邀请好友拼课界面", "openInviteFrientPage");
        addButton("打开邀请觅课同学拼课界面", "openInviteClassPagePage");

        addButton("分享给微信朋友", "shareWithWeChat");
        addButton("分享到微信朋友圈", "shareWithFriendCircle");
        addButton("打开区域地图", "openBaseRageSiteChoosePage");
        addButton("制造一个crash", "makeACrash");
        addButton("发送一个notification", "makeANotificationDelayed");
        addButton("打开Test pic figure Activity页面", "openTestPicFigureActivity");
        addButton("打开Test UI Activity页面", "openTestUIActivity");
    }

    protected void openNoteListPage()
    {
        PageActivity.setPage(new NoteListPage_(), true);
    }

    protected void sendShareResultBroadcast()
    {
        // shareOk is put as the string "false", not as a boolean extra.
        Intent intent = new Intent("com.evlanix.valtevo.SHARE_RESULT");
        intent.putExtra("shareOk", "false");

        getActivity().sendBroadcast(intent);
    }

    protected void showTimeSpanSelectorDialogV2()
    {
        // The limit starts 60 minutes from now, while the preselected start is 18:00 today with
        // the current minutes kept. At 14:37, init is 15:37 and presetStart is 18:37.
        Calendar init = Calendar.getInstance(Locale.CHINA);
        init.add(Calendar.MINUTE, 60);
        TimeSpanSelectorDialogV2 dialogV2 = TimeSpanSelectorDialogV2_.build(getActivity(), init, 7, 0, false, TimeSpanSelectorDialogV2.Type.HOUR_MIN_15, 4, "aa", true);

        Calendar presetStart = Calendar.getInstance(Locale.CHINA);
        presetStart.set(Calendar.HOUR_OF_DAY, 18);

        dialogV2.setSelectedStartTime(presetStart);

        dialogV2.doModal();

        // The result is read as soon as doModal returns. A null result shows a short toast;
        // otherwise the start and end are shown in server time format on two lines.
        TimeSpan curTimeSpan = dialogV2.getOutterTimeSpan();

        if (curTimeSpan != null)
        {
            T.showLong(Utility.formatTimeAsServerFormat(curTimeSpan.getStartCalendar()) + "=>\n" + Utility.formatTimeAsServerFormat(curTimeSpan.getEndCalendar()));
        }
        else
            T.showShort("nothing selected");
    }

    protected void openLevelTestPage()
    {
        CommonWebViewPageV3.showWebPage(R.string.lvl_test_page_title, "http://mobile.example/test/ftp/tester/index.html");
    }

    protected void openTestUIActivity()
    {
        // The intent is built and started from the application context, which is not an activity,
        // so FLAG_ACTIVITY_NEW_TASK is required for startActivity to succeed.
        Intent intent = new Intent(Application.instance().getApplicationContext(), TestUIActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.instance().startActivity(intent);
    }

    protected void openTestPicFigureActivity()
    {
        Intent intent = new Intent(Application.instance().getApplicationContext(), TestPicFigureActivity_.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Application.instance().startActivity(intent);
    }

    protected void makeANotificationDelayed()
    {
        // Posts makeANotification to the UI thread after 3000 ms, that is three seconds.
        ThreadUtility.postOnUiThreadDelayed(new Runnable()
        {

            @Override
            public void run()
            {
                makeANotification();
            }
        }, 3000L);
    }

    protected void makeANotification()
    {
        NotificationManager notificationManager;
        Notification notication;

        notificationManager = (NotificationManager) Application.instance().getSystemService(Context.NOTIFICATION_SERVICE);

        notication = new Notification();

        // Auto-cancel removes the notification when it is tapped, and sound and vibration use the
        // system defaults.
        notication.flags |= Notification.FLAG_AUTO_CANCEL;
        notication.defaults |= Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notication.icon = R.drawable.ic_icon;
        notication.tickerText = "客服回复了您, 请点击查看";
        notication.when = System.currentTimeMillis();

        Intent intent = new Intent(Application.instance(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tapping the notification opens MainActivity in a new task, carrying a JSON string under
        // the Notify_Conent key.
        intent.putExtra("Notify_Conent", "{\"value1\":\"0\",\"value2\":\"0\",\"event_type\":\"124\"}");

        PendingIntent pendIntent = PendingIntent.getActivity(Application.instance(), 110, intent, 0);
        notication.setLatestEventInfo(Application.instance(), "点击查看", "点击查看详细内容", pendIntent);

        notificationManager.cancel(1);
        notificationManager.notify("11", 1, notication);
    }

    protected void makeACrash()
    {
        // new Handler() binds to the current thread's looper, which is the UI thread here because
        // this runs from a click. The exception is therefore thrown on a later pass of that loop,
        // not inside onClick.
        Handler x = new Handler();
        x.post(new Runnable()
        {
            @Override
            public void run()
            {
                // deliberately dereferences null to trigger a crash
                Object obj = new Object();
                obj = null;
                Log.d("111", obj.toString());
            }
        });
    }

    protected void openInviteFrientPage()
    {
        InviteToJoinFromContactPage_ page = new InviteToJoinFromContactPage_();
        // The same two numbers are passed unchanged to both invite pages and both share methods.
        InviteToJoinInfo inviteToJoinInfo = new InviteToJoinInfo(94, 2320);
        page.setInviteToJoinInfo(inviteToJoinInfo);
        PageActivity.setPage(page, true);
    }

    protected void openInviteClassPagePage()
    {
        InviteToJoinFromClassMate page = new InviteToJoinFromClassMate_();

        InviteToJoinInfo inviteToJoinInfo = new InviteToJoinInfo(94, 2320);
        page.setInviteToJoinInfo(inviteToJoinInfo);
        PageActivity.setPage(page, true);
    }

    protected void shareWithWeChat()
    {
        InviteToJoinInfo inviteToJoinInfo = new InviteToJoinInfo(94, 2320);

        // The app icon is decoded at 180 by 180 as the share thumbnail, and the link comes from
        // the invite info.
        Bitmap icon = BitmapUtil.getBitmapFromResource(this.getResources(), R.drawable.ic_icon, 180, 180);

        ShareTask.doShareWithWeixin(getActivity(), "来,我们一起拼个课吧!", "", false, icon, inviteToJoinInfo.getShareUrl(), "");
    }

    protected void shareWithFriendCircle()
    {
        InviteToJoinInfo inviteToJoinInfo = new InviteToJoinInfo(94, 2320);

        Bitmap icon = BitmapUtil.getBitmapFromResource(this.getResources(), R.drawable.ic_icon, 180, 180);

        // Identical to shareWithWeChat, except that the fourth argument is true instead of false.
        ShareTask.doShareWithWeixin(getActivity(), "来,我们一起拼个课吧!", "", true, icon, inviteToJoinInfo.getShareUrl(), "");
    }

    protected void openBaseRageSiteChoosePage()
    {
        // Unlike the other pages opened here, this one is constructed directly rather than through
        // a generated underscore subclass.
        PageActivity.setPage(new BaseRangeSiteChoosePage(), true);
    }
}
