package com.fenvero.goldclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar that stores an int under its key, with an on/off box stored as "seekBarEnabled" +
 * index. Made from XML (index 0) or with a thumbnail for one sprite strip.
 */
public class SeekBarPref extends Preference {

	private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";

	private Bitmap thumbnail;
	private int index;
	private int max=50;
	/**
	 * The count createSprites spawns when nothing is stored.
	 */
	private int defaultValue=10;

	public SeekBarPref(Context context, AttributeSet attrs) {
		super(context, attrs);
		max=attrs.getAttributeIntValue(ANDROID_NS, "max", max);
		index=0;
		setRecycleEnabled(false);
	}

	public SeekBarPref(Context context, Bitmap thumbnail, int index) {
		super(context);
		this.thumbnail=thumbnail;
		this.index=index;
		setRecycleEnabled(false);
	}

	public void setMax(int max)
	{
		this.max=max;
		notifyChanged();
	}

	@Override
	public void setDefaultValue(Object defaultValue)
	{
		super.setDefaultValue(defaultValue);
		this.defaultValue=(Integer)defaultValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		defaultValue=a.getInt(index, defaultValue);
		return defaultValue;
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		if (!restoreValue)
		{
			persistInt((Integer)defaultValue);
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		final Context c=getContext();
		final SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(c);
		int value=getPersistedInt(defaultValue);

		LinearLayout layout=new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad=(int)(12*c.getResources().getDisplayMetrics().density);
		layout.setPadding(pad, pad/2, pad, pad/2);

		LinearLayout row=new LinearLayout(c);
		row.setGravity(Gravity.CENTER_VERTICAL);
		if (thumbnail!=null)
		{
			ImageView thumb=new ImageView(c);
			thumb.setImageBitmap(thumbnail);
			row.addView(thumb);
		}
		final TextView label=new TextView(c);
		label.setTextAppearance(android.R.style.TextAppearance_Medium);
		label.setPadding(pad, 0, pad, 0);
		row.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		CheckBox box=new CheckBox(c);
		box.setChecked(prefs.getBoolean("seekBarEnabled"+index, true));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				prefs.edit().putBoolean("seekBarEnabled"+index, isChecked).commit();
			}
		});
		row.addView(box);
		layout.addView(row);

		SeekBar seekBar=new SeekBar(c);
		seekBar.setMax(max);
		seekBar.setProgress(Math.min(value, max));
		showValue(label, seekBar.getProgress());
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				persistInt(progress);
				showValue(label, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(seekBar);
		return layout;
	}

	private void showValue(TextView label, int value)
	{
		CharSequence title=getTitle();
		label.setText(title==null ? String.valueOf(value) : title+": "+value);
	}
}
