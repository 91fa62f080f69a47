/*
 * Feeds a ListView with change-log rows built from three parallel string arrays, one row per
 * release. getCount takes the row count from the versions array, and getView reads versions, dates
 * and log texts by the same position, inflating the row layout only for new rows and reusing
 * recycled rows through a holder attached as the view's tag.
 */
package com.zalnonor.slideunlock.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnonor.slideunlock.R;

/**
 * Listview adapter for change log
 *
 */
public class ChangelogAdapter extends BaseAdapter {
	
	/**
	 * Index i of this array, mDates and mLogContents describes the same release, newest first; all
	 * three hold 13 entries, and getView reads each with one position, so a release added to only
	 * one array shifts the rows or throws ArrayIndexOutOfBoundsException.
	 */
	private String[] mVersions=new String[]{"v2.5", 				"v2.4", 
											"v2.0",					"v1.9",
											"v1.8",					"v1.7",
											"v1.6",					"v1.5",
											"v1.4",					"v1.3",
											"v1.2",					"v1.1",
											"v1.0"};
	
	private String[] mDates=new String[]{"05/04/2011",			"01/07/2011",
											"10/23/2010",		"09/19/2010",
											"09/17/2010",		"09/14/2010",
											"09/01/2010",		"08/26/2010",
											"08/04/2010",		"07/23/2010",
											"07/01/2010",		"04/30/2010",
											"03/20/2010"};
	private String[] mLogContents=new String[]{
				"* Minor fixes.",
				"+ New function: Delay Start.",
				
				"* Improved lock screen UI.\n"
				+"+ New function: Password protection.",
				
				"* Fixed phone lock up bug on some circumstances.",
				
				"* Tried to fix phone lock up bug on some devices.\n"
				+"* Released \"Back\" key when scanning confirmed.",
				
				"* Adgusted performance.",
				
				"Significant progress!!!\n"
				+"* Fixed the following bugs:\n"
				+"--Notification bar frozen\n"
				+"--Lock the Phone key/Voice mail\n"
				+"--Disable the regular lock screen after FingerScanner disabled\n"
				+"+ Add an option --- Tip Settings\n"
				+"You can edit your own tip from now on.",
				
				"Bug-fixed & improved version.\n"
				+"* Tried to fix a bug --- app locking up after fingerprint scanning " 
				+"which may occur on some android devices.\n" 
				+"* Changed Auto Start process logic.\n" 
				+"If enabed, Settings screen instead of FingerScanner lock screen " 
				+"will be prompted after the device starting.\n" 
				+"* Improved the accuracy of fingerprint scanning timer.",
				
				"+ Added Battery & Signal Strength indicator.\n"
				+"You can enable/disable it in settings.",
				
				"+ Milestone for FingerScanner!!!\n"
				+"Added an option --- Home Button Disabled.\n"
				+"Now you can disable Home Button at locked!",
				
				"* Fixed a calling-bug.\n"
				+"+ Added an option --- Lock in Calling.",
				
				"* Reconstructed the whole application from the ground up.\n"
				+"* Fixed some tiny issues.",
				
				"First version of FingerScanner has been released."
				};
	
	private LayoutInflater mInflater;
	
	public ChangelogAdapter(Context context) {
		// Cache the LayoutInfalter
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mVersions.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not any of the row's strings; getItemId gives the same
		// number as a long.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// three TextViews are found once and kept in a holder; otherwise the holder saved on the
		// recycled view is reused.
		if(convertView==null) {
			convertView=mInflater.inflate(R.layout.list_item_changelog, null);
			holder=new ViewHolder();
			holder.version=(TextView) convertView.findViewById(R.id.changelog_version);
			holder.date=(TextView) convertView.findViewById(R.id.changelog_date);
			holder.logContent=(TextView) convertView.findViewById(R.id.changelog_content);
			
			convertView.setTag(holder);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		// Text is set on both paths because a recycled row still shows the values of the position
		// it held before.
		holder.version.setText(mVersions[position]);
		holder.date.setText(mDates[position]);
		holder.logContent.setText(mLogContents[position]);
		
		return convertView;
	}
	
	static class ViewHolder {
		TextView version;
		TextView date;
		TextView logContent;
	}
}
