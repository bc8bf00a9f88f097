/*
 * Lists the device's audio tracks in a grid, lets the user mark one, and on save posts that
 * track's file path over the default EventBus before closing. onCreate asks the media scanner to
 * index the SoundRecorder folder, then fills data with a blank placeholder at index 0 followed by
 * one RecordingItem per media-store row. GridAdapter draws index 0 as an "add" tile that opens
 * RecordingActivity, and every later index as an entry that can be selected or played. The
 * selected path lives in chooseUrl, which is shared by the adapter's click handlers and by
 * onEventMainThread. The EventBus registration made in onCreate is undone in onDestroy.
 */
package com.garlelor.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvarex.bly.R;
import com.garlelor.voicerecord.RecordingItem;
import com.garlelor.voicerecord.fragments.PlaybackFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UpVoiceActivity extends FragmentActivity {
	
	GridView grid;
	GridAdapter mAdapter;
	ContentResolver contentResolver;
	Cursor cursor;
	/**
	 * Index 0 is always the placeholder, so real tracks start at 1; the adapter holds this same
	 * list, so changes show after notifyDataSetChanged.
	 */
	List<RecordingItem> data = new ArrayList<RecordingItem>();
	/**
	 * Null means nothing is chosen; save then only closes the screen.
	 */
	String chooseUrl;
	TextView saveTV;
	ImageView cancle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.up_voice_choose);
		//注册订阅者
		 EventBus.getDefault().register(this);
		 grid = (GridView)this.findViewById(R.id.grid);
		 saveTV = (TextView)this.findViewById(R.id.saveTV);
		 cancle = (ImageView)this.findViewById(R.id.cancle);
		contentResolver = this.getContentResolver();
		//让录音文件出现在系统音频库里面
		 MediaScannerConnection.scanFile(
	                this,
	                new String[]{Environment.getExternalStorageDirectory() + "/SoundRecorder"},
	                null,
	                null);
			// The empty item becomes the position-0 "add" tile; the adapter picks that tile by
			// position, not by the item's content.
			data.add(new RecordingItem());
		 //查询
	        Uri uri = Media.EXTERNAL_CONTENT_URI;  
	        // Fetches all columns sorted by TITLE_KEY; the cursor stays open in a field until
	        // onDestroy closes it.
	        cursor = contentResolver.query(uri, null, null, null, Media.TITLE_KEY);  
	        // Each row becomes an unchosen item appended after the placeholder, so with no rows
	        // only the add tile is shown.
	        while(cursor.moveToNext()){
	        	String name = cursor.getString(cursor.getColumnIndexOrThrow(Media.DISPLAY_NAME));
	        	String path = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
	        	int id = cursor.getInt(cursor.getColumnIndexOrThrow(Media._ID));
	        	int duration = cursor.getInt(cursor.getColumnIndexOrThrow(Media.DURATION));
	        	RecordingItem item = new RecordingItem();
	        	item.setName(name);
	        	item.setFilePath(path);
	        	item.setId(id);
	        	item.setLength(duration);
	        	item.setIschoose(false);
	        	data.add(item);
	        }
	        //选择
	        mAdapter = new GridAdapter(UpVoiceActivity.this, data);
			grid.setAdapter(mAdapter);
			//保存
			saveTV.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					//没有选择录音时只返回
					if (chooseUrl != null) {
						// The event type is String, so only subscribers taking a String receive
						// this path.
						EventBus.getDefault().post(chooseUrl);
					}
					finish();
				}
			});
			//返回
			cancle.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//解除注册
	    EventBus.getDefault().unregister(this);
	    cursor.close();
	}
	
	/**
	 * EventBus delivers this on the main thread. The item goes in at index 1 so the add tile stays
	 * first, and it becomes the selection. For example, [add, A, B] becomes [add, item, A, B] with
	 * item drawn selected.
	 */
	public void onEventMainThread(RecordingItem item) {
		chooseUrl = item.getFilePath();
		data.add(1, item);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Only getCount and getView carry data; getItem returns null and getItemId returns 0. lastImg
	 * holds the choose button that currently shows the selected icon, so that a new pick can reset
	 * it.
	 */
	class GridAdapter extends BaseAdapter {
		Context mContext;
		private LayoutInflater layoutInflater;
		List<RecordingItem> data;
		ImageView lastImg;

		public GridAdapter(Context mContext, List<RecordingItem> data) {
			this.mContext = mContext;
			this.data = data;
			this.layoutInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		/**
		 * Recycled views reuse their ViewHolder, but both listeners are bound again on every call
		 * so that they capture the current position.
		 */
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.up_voice_choose_item, null);
				holder = new ViewHolder();
				holder.nameTV = (TextView) convertView.findViewById(R.id.nameTV);
				holder.iconImg = (ImageView) convertView.findViewById(R.id.iconImg);
				holder.chooseBtn = (ImageView) convertView.findViewById(R.id.chooseBtn);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final RecordingItem item = data.get(position);
			holder.nameTV.setText(item.getName());
			// Position 0 hides the name and choose button and shows the add icon instead.
			if(position == 0){
				holder.chooseBtn.setVisibility(View.GONE);
				holder.nameTV.setVisibility(View.GONE);
				holder.iconImg.setImageResource(R.drawable.voice_icon_add);
			}else{
				holder.chooseBtn.setVisibility(View.VISIBLE);
				holder.nameTV.setVisibility(View.VISIBLE);
				holder.iconImg.setImageResource(R.drawable.voice_icon);
				//选中的是chooseUrl那一项
				boolean chosen = chooseUrl != null && chooseUrl.equals(item.getFilePath());
				holder.chooseBtn.setImageResource(chosen ? R.drawable.icon_select: R.drawable.icon_unselect);
				if(chosen){
					lastImg = holder.chooseBtn;
				}
			}
			final ViewHolder holder1 = holder;
			// Clears the previous selection's icon, marks this one, and stores its path in
			// chooseUrl for the save button.
			holder.chooseBtn.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					if(lastImg != null){
						lastImg.setImageResource(R.drawable.icon_unselect);
					}
					RecordingItem item = data.get(position);
					holder1.chooseBtn.setImageResource(R.drawable.icon_select);
					chooseUrl = item.getFilePath();
					lastImg = holder1.chooseBtn;
				}
			});
			holder.itemLayout.setOnClickListener(new OnClickListener() {	
				@Override
				public void onClick(View arg0) {
					// Position 0 starts recording; any other position opens the playback dialog
					// for that item, and failures are only printed.
					if(position == 0){
						//录音
						Intent intent = new Intent(mContext,RecordingActivity.class);
						startActivity(intent);
					}else{
						//试听
						FragmentManager manager=null;
						try {
							PlaybackFragment playbackDialogFragment =new PlaybackFragment().newInstance(data.get(position));
							manager = ((FragmentActivity)mContext).getSupportFragmentManager();
							FragmentTransaction ft = manager.beginTransaction();
							playbackDialogFragment.show(ft, "dialog_playback");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			return convertView;
		}

		public final class ViewHolder {
			TextView nameTV;
			ImageView iconImg;
			ImageView chooseBtn;
			RelativeLayout itemLayout;
		}
	}
}
