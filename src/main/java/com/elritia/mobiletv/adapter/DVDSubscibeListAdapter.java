/*
 * Shows subscribed videos as grid rows, each with a name, a formatted date, an icon and an
 * optional delete button. getView inflates a new row on every call. The delete button removes the
 * entry from the LiveListService store, cancels its alarm and drops it from the shared list before
 * refreshing. Icons come from the SD-card cache folder when the file exists; otherwise
 * AsyncLoadImage downloads them through getBitmapByUrl.
 */
package com.elritia.mobiletv.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elritia.mobiletv.R;
import com.elritia.mobiletv.common.Constant;
import com.elritia.mobiletv.common.Tools;
import com.elritia.mobiletv.common.Util;
import com.elritia.mobiletv.entity.GetWeekDate;
import com.elritia.mobiletv.sqlite.LiveListService;
import com.elritia.mobiletv.widget.VideoSubscribeData;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class DVDSubscibeListAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater layoutInflater;
	List<VideoSubscribeData> mList;
	List<Integer> lstPosition = new ArrayList<Integer>();
	List<View> lstView = new ArrayList<View>();
	List<Integer> lstTimes = new ArrayList<Integer>();

	Tools tools;
	GetWeekDate gDate;
	
	public DVDSubscibeListAdapter(){
		
	}
	public DVDSubscibeListAdapter(Context context,List<VideoSubscribeData> list){
		this.mContext = context;
		this.mList = list;
		layoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return (mList!=null && mList.size()>0)?mList.size():0;
	}

	@Override
	public Object getItem(int position) {
		return (mList!=null && mList.size()>0)?mList.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(mList==null || mList.size()==0) return null;
		

		// The click listener captures this position. After a removal, notifyDataSetChanged
		// rebuilds every row, so each listener is recreated with its shifted position.
		final int index=position;
		
		gDate = new GetWeekDate();
		tools = new Tools();
		ViewHolder holder = new ViewHolder();
		// convertView is discarded and a fresh row is inflated on every call, so no holder is
		// tagged or reused.
		convertView = layoutInflater.inflate(R.layout.video_subscibe_list_gridview_item,null);
		
		holder.name = (TextView)convertView.findViewById(R.id.video_subscibe_name);
		
		holder.date = (TextView)convertView.findViewById(R.id.video_subscibe_date);
		
		holder.icon = (ImageView)convertView.findViewById(R.id.video_subscibe_img_bg);
		
		holder.delete = (ImageButton)convertView.findViewById(R.id.video_subscibe_img_del);
		
		// Entries flagged as hidden get no delete button, and GONE also frees its layout space.
		if(!(mList.get(position).isHide())){
			
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The stored record is deleted by date and name and the alarm is cancelled
						// by request code before the entry leaves the list, because both steps
						// read mList.get(index).
						LiveListService.getInstance(mContext).deleteViedo(mList.get(index).getDate(), mList.get(index).getVideoName());
						tools.cancleAlarm(mContext, mList.get(index).getRequestCode());
						mList.remove(index);
						
						notifyDataSetChanged();
						// Once the last entry is removed, the list is empty and a short toast
						// tells the user.
						if(mList.size()==0){
							Toast.makeText(mContext, "无想看影片", Toast.LENGTH_SHORT).show();
						}
					}
		});

		holder.name.setText(mList.get(position).getVideoName());
		
		holder.date.setText(gDate.getFormatDate(mList.get(position).getDate(), mContext));
		holder.date.setTextColor(Constant.TEXT_COLOR);
		   
		   
		   String imgName = mList.get(position).getIconName();
		   
		   // Use the cached icon on the SD card when present, otherwise load it from the network
		   if(!Util.getInstance().hasSDCard()){
			   new AsyncLoadImage().execute(holder.icon,mList.get(position).getIconUrl());
		   }else{
			   if(tools.isFileExist("/Mobile_TV/Bitmap/", imgName)){
				   Bitmap bitmap = BitmapFactory.decodeFile(Constant.FILEDATAPATH+"/"+imgName);
				   holder.icon.setImageBitmap(bitmap);
			   }else{
				   new AsyncLoadImage().execute(holder.icon,mList.get(position).getIconUrl());
			   }
		   }
		return convertView;
		
		

	}
   
   	/**
   	 * The params must be an ImageView followed by a URL string. The bitmap goes through
   	 * publishProgress, so onProgressUpdate sets it on the UI thread.
   	 */
   	class AsyncLoadImage extends AsyncTask<Object,Object,Void>{

		@Override
		protected Void doInBackground(Object... params) {
			try {
				ImageView imgView = (ImageView)params[0];
				String url = (String) params[1];
				Bitmap bitmap = getBitmapByUrl(url);
				publishProgress(imgView,bitmap);
			}catch(MalformedURLException e){
				Log.e("error", e.getMessage());
				e.printStackTrace();
			}catch (IOException e) {
				Log.e("error", e.getMessage());
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			ImageView imageView = (ImageView)values[0];
			Bitmap b = (Bitmap)values[1];
			imageView.setImageBitmap(b);
		}
		
	}

   	


	/**
	 * Opens the URL with a 25 s connect timeout and a 90 s read timeout, then decodes the stream
	 * directly. decodeStream returns null for data it cannot decode.
	 */
	public static Bitmap getBitmapByUrl(String urlPath) 
        throws MalformedURLException, IOException {

                URL url = new URL(urlPath);
                URLConnection conn = url.openConnection();
                conn.setConnectTimeout(25000);
                conn.setReadTimeout(90000);
                Bitmap b = BitmapFactory.decodeStream(conn.getInputStream());

                 return b;
    }

   /**
    * Holds the four views that getView looks up. It is built on each call and is not attached to
    * the row.
    */
   public final class ViewHolder{
	   public ImageView icon;
	   public TextView name;
	   public TextView date;
	   public ImageButton delete;
   }
}
