/*
 * Adapts a list of rooms into rows of a grid with two or three cells per row. Each list row
 * inflates a three-cell layout, and the third cell is hidden when there are two columns.
 * applyParser must run before rows are drawn: it sets the column count, the cell sizes in
 * itemSizes and the corner sign icon, and getView reads itemSizes without a null check. Taps are
 * mapped back to rooms through the position stored in each cell's tag. Images are loaded through
 * the ImageWorker singleton, and onImageLoaded resizes grade icons when they arrive.
 */
package com.um.ushow.main.roomlist;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.library.youshow.R;
import com.um.ushow.main.PullToRefresh.PullToRefreshListView;
import com.um.ushow.main.data.Room;
import com.um.ushow.main.data.RoomListParser;
import com.um.ushow.main.file.ImageDecoder;
import com.um.ushow.main.util.ImageWorker;

import java.util.ArrayList;

/** 
 * 房间列表缩略图界面适配器 
 */

public final class RoomGridAdapter extends BaseAdapter implements ImageWorker.ImageLoadCallback 
{
	private static final int DESIGN_ROOM_LIST_ICON_W = 20;
	private static final int DESIGN_ROOM_LIST_ICON_H = 20;

	/**
	 * Cell width-to-height ratio of 4:3, so a cell 356 px wide is 267 px tall.
	 */
	private static final float DESIGN_ROOM_GRID_ITEM_RATIO_WH = 1.3333334F;

	private static final int STYPE_WIDTH_SPACING = 4;


	private LayoutInflater inflater;

	private ArrayList<Room> rooms;

	private OnRoomClickListener listener;

	private Context context;

	private int screenWidth;

	/**
	 * The count of list rows, not rooms; it is recomputed from rooms and columnCount.
	 */
	private int rowCount = 0;

	private int columnCount = 3;

	/**
	 * Holds, in order, the cell width, the cell height and the leftover pixels from the width
	 * division; applyParser sets it.
	 */
	private int[] itemSizes;
	
	private String signIcon;

	static final class RoomViewHolder 
	{
		public RelativeLayout root;
		public ImageView shadowView;
		public ImageView photoView;
		public ImageView tagView; //标签图标
		public TextView rankView;
		public ImageView liveView;
		public ImageView pressView;
		public ImageView gradeView;
		public TextView anchorNameView;
		public ImageView rankLeftView;
		public TextView rankLeftTextView;
	}

	private static RoomViewHolder createHolder(RelativeLayout view) 
	{
		RoomViewHolder holder = new RoomViewHolder();
		holder.root = view;
		holder.shadowView = (ImageView) view
				.findViewById(R.id.iv_room_photo_shadow);
		holder.photoView = (ImageView) view.findViewById(R.id.iv_room_photo);
		holder.tagView = (ImageView) view.findViewById(R.id.iv_room_tag);
		holder.rankView = (TextView) view.findViewById(R.id.tv_room_rank);
		holder.liveView = (ImageView) view.findViewById(R.id.iv_live);
		holder.pressView = (ImageView) view
				.findViewById(R.id.iv_room_photo_press);
		holder.gradeView = (ImageView) view.findViewById(R.id.iv_grade_num);
		holder.anchorNameView = (TextView) view.findViewById(R.id.tv_anchor_name);
		holder.rankLeftView = (ImageView) view.findViewById(R.id.iv_room_rank_left);
		holder.rankLeftTextView = (TextView) view.findViewById(R.id.tv_room_rank_left);
		return holder;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() 
	{
		@Override
		public final void onClick(View view) 
		{
			// The tag is the room index set in bindRoom, unboxed from its Integer.
			int pos = (Integer) view.getTag();
			if (listener != null) 
			{
				Room room = rooms.get(pos);
				listener.onRoomClick(room);
			}
		}
	};

	private float density = -1F;

	public RoomGridAdapter(Context context, PullToRefreshListView list,
			ArrayList<Room> rooms) 
	{
		this.context = context;
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rooms = rooms;
		DisplayMetrics dis = this.context.getResources().getDisplayMetrics();
		screenWidth = dis.widthPixels;
		updateRowCount();
		new ImageWorker(this.context, null, true);
	}

	@Override
	public final int getCount() 
	{
		return rowCount;
	}

	/**
	 * Divides and rounds up: 7 rooms in 3 columns give 2 plus 1, so 3 rows. An empty list gives 0.
	 */
	public final void updateRowCount() 
	{
		int count = 0;
		if (rooms.size() > 0 && columnCount > 0) 
		{
			count = rooms.size() / columnCount;
			if (rooms.size() % columnCount != 0)
				count++;
		}
		rowCount = count;
	}

	@Override
	public final void notifyDataSetChanged() 
	{
		// Row count must be refreshed before observers are told, or the list would ask for rows
		// that do not exist.
		updateRowCount();
		super.notifyDataSetChanged();
	}

	@Override
	public final Object getItem(int position) 
	{
		return rooms.get(position);
	}

	@Override
	public final long getItemId(int position) 
	{
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) 
	{
		LinearLayout layout = null;
		RoomViewHolder h1 = null;
		RoomViewHolder h2 = null;
		RoomViewHolder h3 = null;
		if (convertView == null) 
		{
			layout = (LinearLayout) inflater.inflate(R.layout.item_three_room,
					null);
			RelativeLayout view1 = (RelativeLayout) layout.getChildAt(0);
			RelativeLayout view2 = (RelativeLayout) layout.getChildAt(1);
			RelativeLayout view3 = (RelativeLayout) layout.getChildAt(2);
			h1 = createHolder(view1);
			h2 = createHolder(view2);
			h3 = createHolder(view3);
			ArrayList<RoomViewHolder> holders = new ArrayList<RoomViewHolder>();
			holders.add(h1);
			holders.add(h2);
			holders.add(h3);
			// The three holders are stored on the row layout so that recycled rows skip the
			// findViewById lookups.
			layout.setTag(holders);
		}
		else
		{
			layout = (LinearLayout) convertView;
			ArrayList<RoomViewHolder> holders = (ArrayList<RoomViewHolder>) layout
					.getTag();
			h1 = holders.get(0);
			h2 = holders.get(1);
			h3 = holders.get(2);
		}

		h1.shadowView.getLayoutParams().width = itemSizes[0];
		h1.shadowView.getLayoutParams().height = itemSizes[1];
		h2.shadowView.getLayoutParams().width = itemSizes[0];
		h2.shadowView.getLayoutParams().height = itemSizes[1];
		
		int firstPosn = columnCount * position;
		int secondPosn = columnCount * position + 1;
		bindRoom(h1, firstPosn);
		bindRoom(h2, secondPosn);
		if (columnCount == 3) 
		{
			h3.root.setVisibility(0);
			// The last cell also takes the leftover pixels from the width division, so the row
			// fills the screen width exactly.
			h3.shadowView.getLayoutParams().width = itemSizes[0] + itemSizes[2];
			h3.shadowView.getLayoutParams().height = itemSizes[1];
			int thirdPos = columnCount * position + 2;
			bindRoom(h3, thirdPos);
		} 
		else 
		{
			h3.root.setVisibility(View.GONE);
		}

		return layout;
	}

	private static void loadImage(final String url, ImageView imageView) 
	{
		if (url != null && url.length() > 0 && imageView != null) 
		{
			ImageWorker.getInstance().loadImage(url, null, imageView);
		}
	}

	/**
	 * Cells past the end of the list are made INVISIBLE rather than GONE, so the remaining cells
	 * keep their widths.
	 */
	private void bindRoom(RoomViewHolder holder, int roomPosn) 
	{
		if (rooms.size() > roomPosn) 
		{
			holder.root.setVisibility(View.VISIBLE);
			Room room = rooms.get(roomPosn);
			if (room != null) 
			{
				holder.pressView.setOnClickListener(clickListener);
				holder.pressView.setTag(new Integer(roomPosn));
				if (!TextUtils.isEmpty(room.getName())) 
				{
					holder.anchorNameView.setText(room.getName());
				}
				//等级图标
				RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) holder.gradeView.getLayoutParams();
				p.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				p.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				holder.gradeView.setImageDrawable(loadLevelIcon(room
						.getLv()));
				
				if (room.isLiving()) 
				{
					holder.rankView.setText(String.valueOf(room.getUserCount()));
					holder.liveView.setImageResource(R.drawable.img_live);
					holder.liveView.setVisibility(View.VISIBLE);
				} 
				else 
				{
					holder.rankView.setText("");
					holder.liveView.setVisibility(View.GONE);
				}
				
				//标签图标，判断有没有图标
				if(!TextUtils.isEmpty(room.GetIconUrl()))
				{
					holder.tagView.setVisibility(View.VISIBLE);
					loadImage(room.GetIconUrl(),holder.tagView);
				}
				else
				{
					holder.tagView.setVisibility(View.INVISIBLE);
				}
				
				// 主播图片
				loadImage(room.getPosterPicUrl(), holder.photoView);
				//左上角的控件
			
			
			if (!TextUtils.isEmpty(signIcon)) {
					holder.rankLeftTextView.setVisibility(View.VISIBLE);
					holder.rankLeftView.setVisibility(View.VISIBLE);

					// The sign icon is requested at 20x20 dp converted to pixels.
					int iconWidth = dpToPx(context, DESIGN_ROOM_LIST_ICON_W);
					int iconHeight = dpToPx(context, DESIGN_ROOM_LIST_ICON_H);
					if (holder.rankLeftView != null) {
						ImageWorker
								.getInstance()
								.loadImageSized(
										signIcon,
										null,
										holder.rankLeftView,
										iconWidth,
										iconHeight);
					}
				} else {
					holder.rankLeftTextView.setVisibility(View.GONE);
					holder.rankLeftView.setVisibility(View.GONE);
				}

			}
		} 
		else 
		{
			holder.root.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the level badge from assets and scales it uniformly so its height matches
	 * family_badge_height; a 40 px high badge with a 30 px target is scaled by 0.75. If an
	 * exception is thrown, the badge is returned as it stood at that point.
	 */
	private Drawable loadLevelIcon(int level) 
	{
		BitmapDrawable logo = null;
		try 
		{
			String path = "icon_anchorlv/icon_anchorlv_" + level + ".png";
			logo = ImageDecoder.loadAssetDrawable(context, path);
			if (logo != null && logo.getBitmap() != null  ) 
			{
				int height = context.getResources().getDimensionPixelSize(R.dimen.family_badge_height);
				Bitmap bitmap = logo.getBitmap();
				float scaleW = (float) height / bitmap.getHeight();
				float scaleH = scaleW;
				Matrix matrix = new Matrix();
				matrix.postScale(scaleW, scaleH);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
						bitmap.getHeight(), matrix, true);
				logo = new BitmapDrawable(context.getResources(), bitmap);
			} 
			else 
			{
				logo = null;
			}
		} 
		catch (Exception e) 
		{
		} 
		return logo;
	}

	public final void applyParser(RoomListParser parser) 
	{
		if (parser != null) 
		{
			columnCount = parser.stype;
			// Any stype other than 2 or 3 falls back to three columns.
			if (columnCount < 2 || columnCount > 3)
				columnCount = 3;
			this.updateRowCount();
			int space = (columnCount > 0 ? (columnCount - 1) * 2
					: STYPE_WIDTH_SPACING);

			// The spacing is 2 dp per gap between cells. On a 1080 px screen with density 2.75 and
			// three columns, 4 dp is 11 px, so (1080-11)/3 gives 356 with a remainder of 1.
			int scaledWidth = (screenWidth - dpToPx(context, space))
					/ columnCount;
			int scaledHeight = (int) ((float) scaledWidth / DESIGN_ROOM_GRID_ITEM_RATIO_WH);

			int remainder = (screenWidth - dpToPx(context, space)) % columnCount;

			itemSizes = new int[] { scaledWidth, scaledHeight, remainder};

			int stype = parser.stype;
			signIcon = parser.signIcon;
			
			
		}
	}

	/**
	 * Caches the density on the first call; adding 0.5 before truncating rounds to the nearest
	 * pixel, so 4 dp at 2.75 gives 11.
	 */
	private int dpToPx(Context context, float dp) 
	{
		if (density <= 0) 
		{
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			density = metrics.density;
		}
		return (int) (density * dp + 0.5f);
	}

	public static interface OnRoomClickListener 
	{
		void onRoomClick(Room room);
	}

	public final void setOnRoomClickListener(OnRoomClickListener listener) 
	{
		this.listener = listener;
	}

	/**
	 * Null observers are ignored, because the base observable throws IllegalArgumentException for
	 * null.
	 */
	@Override
	public final void unregisterDataSetObserver(DataSetObserver observer) 
	{
		if (observer != null) 
		{
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public final void onImageLoaded(BitmapDrawable image, Object target) 
	{
		ImageView view = (ImageView) target;
		if (view.getId() == R.id.iv_grade_num)
		{
			Bitmap bitmap = image.getBitmap();
			int height = context.getResources().getDimensionPixelSize(R.dimen.family_badge_height);
			// Keeps the aspect ratio at the badge height. A 60x40 image with a 30 px target gives
			// width 45, and both scale factors are 0.75.
			int width = bitmap.getWidth() * height / bitmap.getHeight();
			Resources res = context.getResources();
			Matrix matrix = new Matrix();
			float sx = (float) width / bitmap.getWidth();
			float sy = (float) height / bitmap.getHeight();
			matrix.postScale(sx, sy);

			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			BitmapDrawable bd = new BitmapDrawable(res, bitmap);
			bd.setBounds(0, 0, width, height);

			view.setImageDrawable(bd);
		} 
		else if (view.getId() == R.id.iv_room_photo)
		{
			view.setImageDrawable(image);
		}
	}
	 
}
