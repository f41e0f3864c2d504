/*
 * A preference row made of an icon, a title and a check box, whose key, title, icon and checked
 * flag live in this class's own fields and are copied into the views each time the row's view is
 * created or bound. Clicking the icon or changing the check box calls the listener stored by
 * setOnPreferenceClickListener and then notifyChanged, so that listener must be set before the
 * user can touch the row. When the view is created, the row is checked only if its key equals the
 * saved "listBackground" string. A key of "-1" collapses the icon to zero size.
 */
package com.fenvero.goldclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemPreference extends Preference {

	private Drawable iconDrawable=null;
	/**
	 * Held here instead of in Preference, because setKey and getKey are overridden to use this
	 * field, and "" until setKey is called.
	 */
	private String key;
	private String titleText;
	private boolean checked;
	
	private CheckBox checkBox;
	private TextView titleView;
	private ImageView iconView;
	
	/**
	 * Kept in a field because the icon and check box handlers in onCreateView call it directly
	 * rather than through Preference.
	 */
	private OnPreferenceClickListener clickListener;
	
	@Override
	public CharSequence getTitle()
	{
		// Returns the text set by setTitleText, not a title set through Preference.setTitle.
		return this.getTitleText();
	}
	
	public ListItemPreference(Context context) {
		super(context);
		init(context);
	}

	@Override
	public void setOnPreferenceClickListener(OnPreferenceClickListener l) {
		clickListener = l;
		super.setOnPreferenceClickListener(l);
	}
	
	private void init(Context c)
	{
		iconDrawable=null;
	    key="";
	    titleText="";
		checked=false;
		setLayoutResource(R.layout.listitem);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		View view=super.onCreateView(parent);
		iconView=view.findViewById(R.id.icon);
		titleView=view.findViewById(R.id.title);
		checkBox=view.findViewById(R.id.checkbox);
		
		
		iconView.setImageDrawable(iconDrawable);
		// "-1" is the key that BackgroundsFragment gives its gallery row, which has no icon, so
		// its image space is shrunk to 0 by 0.
		if (this.key.equals("-1"))
		{
			this.iconView.getLayoutParams().height=0;
			this.iconView.getLayoutParams().width=0;
		}
		iconView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickListener.onPreferenceClick(ListItemPreference.this);
				notifyChanged();
			}
		});
		titleView.setText(titleText);
		
		SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getContext());
		// The default "-1" makes the gallery item checked when no background has been saved.
		// checked takes the saved state too, so onBindView shows the same and fires nothing.
		checked=prefs.getString("listBackground", "-1").equals(this.key);
		// Set before the change listener is attached, so showing the initial state does not call
		// the click listener.
		checkBox.setChecked(checked);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		    	clickListener.onPreferenceClick(ListItemPreference.this);
				notifyChanged();
		    }
		    
		});
		
		return view;
	}
	
	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);

        // Looked up again because the view passed here may not be the one whose children were
        // cached in onCreateView.
        iconView = view.findViewById(R.id.icon);
        checkBox = view.findViewById(R.id.checkbox);
        titleView = view.findViewById(R.id.title);
        
        iconView.setImageDrawable(iconDrawable);
		checkBox.setChecked(checked);
		titleView.setText(titleText);
		
	}

	@Override
	public void setKey(String key)
	{
		this.key=key;
		this.notifyChanged();
	}
	@Override
	public String getKey()
	{
		return key;
	}
	public void setTitleText(String titleText)
	{
		this.titleText=titleText;
		this.notifyChanged();
	}
	public String getTitleText()
	{
		return titleText;
	}
	public void setChecked(boolean checked)
	{
		this.checked=checked;
		// checkBox is only assigned in onCreateView or onBindView, so this needs the row's view to
		// exist; if the value differs, the change listener from onCreateView runs as well.
		checkBox.setChecked(checked);
		this.notifyChanged();
	}
	public boolean isChecked()
	{
		return checked;
	}

	@Override
	public void setIcon(Drawable iconDrawable)
	{
		// Updates and notifies only when the drawable really differs by equals; null over null, or
		// the same drawable again, does nothing.
		if ((iconDrawable==null && this.iconDrawable!=null) || (iconDrawable!=null && !iconDrawable.equals(this.iconDrawable)))
		{
			this.iconDrawable =iconDrawable;
			this.notifyChanged();
		}
	}

	@Override
	public Drawable getIcon()
	{
		return iconDrawable;
	}

}
