/*
 * Shows a reservation reminder dialog with "start playing" and "not now" buttons, drawn as a
 * system alert window. createDialog wires up the buttons itself. Its positive button reads the
 * channel from the local database and asks ChannelLinkDownloader for the channel's live links.
 * When the links arrive, it opens PlayerActivity through goToPlayerActivity. Its negative button
 * only closes the dialog. createDialog2 builds the same dialog but leaves both buttons to a
 * listener supplied by the caller.
 */
package com.elritia.mobiletv.BaseDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.WindowManager;

import com.elritia.mobiletv.common.DebugUtil;
import com.elritia.mobiletv.common.GloabApplication;
import com.elritia.mobiletv.entity.Channel;
import com.elritia.mobiletv.entity.LinkDetail;
import com.elritia.mobiletv.entity.LiveLink;
import com.elritia.mobiletv.serveice.ChannelLinkDownloader;
import com.elritia.mobiletv.sqlite.LiveListService;

import java.util.List;

import org.melvetor.danmaku.activity.PlayerActivity;

/**
 * 节目预定提醒对话框
 */
public class NotifyDialog {

   /**
    * Msg is the dialog body, channelId selects both the database row and the links to fetch, and
    * mApp is handed on to the downloader.
    */
   public static void createDialog(final Context context,String Msg,final String channelId,final GloabApplication mApp){

       /**
        * 开始播放时加载频道链接并进入播放器,暂不播放时关闭对话框
        */
       DialogInterface.OnClickListener clickListener=new DialogInterface.OnClickListener() {

           @Override
           public void onClick(DialogInterface dialog, int which) {
               switch(which){
               case AlertDialog.BUTTON_POSITIVE:
                   // The channel is read before the link request so the success callback can pass
                   // its name, id and image to the player.
                   final Channel channel=LiveListService.getInstance(context).loadChannelByID(channelId);
                   ChannelLinkDownloader.getInstance().linkDownloader(channelId, new ChannelLinkDownloader.OnLoaded() {

                       @Override
                       public void loadSuccessed(LiveLink mLiveLink) {
                           DebugUtil.error("预订开始播放");
                           goToPlayerActivity(context, channel, mLiveLink);
                       }

                       @Override
                       public void loadFailed() {
                           DebugUtil.error("预订加载链接失败");
                       }
                   }, mApp);

                   break;

               case AlertDialog.BUTTON_NEGATIVE:
                   dialog.dismiss();
                   break;

               default:
                   break;
               }
           }
       };
       AlertDialog.Builder builder = new AlertDialog.Builder(context);
       builder.setTitle("节目预定提醒");
       builder.setMessage(Msg);
       builder.setNegativeButton("暂不播放", clickListener);
       builder.setPositiveButton("开始播放", clickListener);

       AlertDialog dialog = builder.create();
       // TYPE_SYSTEM_ALERT places the dialog in a system-level window rather than an activity
       // window, and Android requires the system alert window permission for this type.
       dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
       dialog.show();

   }

    /**
     * Builds the same title, buttons and window type as createDialog, but the caller's listener
     * gets both clicks and must tell them apart by BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void createDialog2(Context context,String Msg,DialogInterface.OnClickListener clickListener){

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("节目预定提醒");
        builder.setMessage(Msg);
        builder.setNegativeButton("暂不播放", clickListener);
        builder.setPositiveButton("开始播放", clickListener);

        AlertDialog dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();

    }

    /**
     * 使用频道的第一个链接打开播放器
     *
     * @param chanel
     */
    protected static void goToPlayerActivity(Context context, Channel chanel,
                                             LiveLink linkInfo) {
        // FLAG_ACTIVITY_NEW_TASK is required because context may not be an Activity, and Android
        // refuses to start an activity from another context without it.
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", chanel.getName());
        // Channels from the list use file_type 1 here, while AddUrlActivity sends 5 together with
        // a raw URL.
        intent.putExtra("file_type", 1);
        intent.putExtra("channeI_id", chanel.getId());
        intent.putExtra("image_url", chanel.getImage().getUrl());
        List<LinkDetail> linkList = linkInfo.getLinkList();
        // Only the first link's id, quality and source are passed on; if the list is null or
        // empty, the intent is built but never started, so the tap opens nothing.
        if (linkList != null && linkList.size() > 0) {
            intent.putExtra("live_url_id", linkList.get(0).getId());
            intent.putExtra("quality", linkList.get(0).getQuality());
            intent.putExtra("source", linkList.get(0).getSource());
            context.startActivity(intent);
        }
    }
}
