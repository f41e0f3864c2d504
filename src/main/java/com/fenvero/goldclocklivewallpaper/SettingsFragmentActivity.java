/*
 * Settings screen that shows one of four preference fragments, chosen by the FragmentType passed
 * in the intent extra "FRAGMENT". Each fragment inflates its XML, adds a banner ad row unless the
 * bannerAd string resource is "0", and then adds or removes rows depending on which names, after
 * AssetNameFormatter.formatName, appear in the root of the app's assets. Backgrounds and
 * animations also decode asset images into row icons. While a fragment is resumed, any
 * shared-preference change sets its public static changed flag to true; nothing in this file
 * clears those flags.
 */
package com.fenvero.goldclocklivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SettingsFragmentActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		LinearLayout layout = new LinearLayout(this);
		
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup listView=new ListView(this);
		listView.setId(android.R.id.list);
		layout.addView(listView, params);
		
		// The intent must carry a FragmentType under "FRAGMENT"; an intent with no extras fails on
		// this line, and a value matching no branch shows no fragment.
		FragmentType fragmentType=(FragmentType)getIntent().getExtras().get("FRAGMENT");
		if (fragmentType.equals(FragmentType.COMMON)) {
			// Replacing android.R.id.content puts the fragment in place of the whole window
			// content.
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CommonFragment()).commit();
		} else if (fragmentType.equals(FragmentType.ANIMATIONS)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new AnimationsFragment()).commit();
		} else if (fragmentType.equals(FragmentType.BACKGROUNDS)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new BackgroundsFragment()).commit();
		} else if (fragmentType.equals(FragmentType.EFFECTS)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new EffectsFragment()).commit();
		}
	}

    /**
     * Each value selects one fragment in onCreate.
     */
    enum FragmentType {COMMON, ANIMATIONS, BACKGROUNDS, EFFECTS};

	public static class CommonFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		/**
		 * Static, so it is shared by every instance and outlives the fragment; it is only ever set
		 * to true.
		 */
		public static boolean changed=false;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			SettingsFragmentActivity.CommonFragment.changed=true;
		}

		@Override
		public void onResume()
		{
			// Paired with the unregister in onPause, so changes count only while the fragment is
			// in the foreground.
			this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}

		@Override
		public void onPause()
		{
			this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_fragment_common);
			
			// A bannerAd value of "0" turns the ad off; otherwise the XML must contain a
			// "bannerCat" category for the cast below.
			if (!getResources().getString(R.string.bannerAd).equals("0"))
			{
				BannerPreference bp=new BannerPreference(this.getActivity());
				((PreferenceCategory)this.findPreference("bannerCat")).addPreference(bp);
			}
			String[]fileNames=null;
			try {
				// Lists top-level asset names; on IOException the trace is printed and fileNames
				// stays null.
				fileNames = getActivity().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			final PreferenceScreen ps=(PreferenceScreen)this.findPreference("common_settings_screen");
			final ListPreference lp=(ListPreference)this.findPreference("period");
			final SeekBarPref sbp=(SeekBarPref)this.findPreference("volumeLevel");
			// Both rows are taken off first and put back only if a matching asset exists, so each
			// is added at most once and lands at the end of the screen.
			ps.removePreference(sbp);
			ps.removePreference(lp);
			boolean groundAdded=false;
			boolean soundAdded=false;
			for (String f: fileNames)
			{
				String fn=AssetNameFormatter.formatName(f);
	    		// Example: a formatted name "ground_city_hor" puts the period list back and
	    		// "clock_sound" puts the volume bar back; once a row is added its flag stops
	    		// further matches.
	    		if (!groundAdded && fn.startsWith("ground_"))
	    		{
	    			ps.addPreference(lp);
	    			groundAdded=true;
	    		} else if (!soundAdded && (fn.contains("_sound_") || fn.contains("sound_") || fn.contains("_sound")))
	    		{
	    			ps.addPreference(sbp);
	    			soundAdded=true;
	    		}
	        }
			
		}
	}

	public static class BackgroundsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		public static boolean changed=false;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {

			SettingsFragmentActivity.BackgroundsFragment.changed=true;
		}

		@Override
		public void onResume()
		{
			this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}

		@Override
		public void onPause()
		{
			this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		
		/**
		 * Read by the click listener below to save the chosen background.
		 */
		private SharedPreferences prefs;
		
		/**
		 * Every background row on screen, gallery row first; the click listener walks this list.
		 */
		private ArrayList<ListItemPreference> backgroundPrefs;
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_fragment_backgrounds);

			if (!getResources().getString(R.string.bannerAd).equals("0"))
			{
				BannerPreference bp=new BannerPreference(this.getActivity());
				((PreferenceCategory)this.findPreference("bannerCat")).addPreference(bp);
			}

			final PreferenceCategory pc=(PreferenceCategory)this.findPreference("backgroundsCategory");
			backgroundPrefs=new ArrayList<ListItemPreference>();

			String[]fileNames=null;
			try {
				fileNames = getActivity().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			String[]formattedNames=new String[fileNames.length];
			for (int i=0; i<fileNames.length; i++)
			{
				formattedNames[i]=AssetNameFormatter.formatName(fileNames[i]);
			}
			// Exchange sort by trimmed formatted name that swaps fileNames in step, so index i
			// keeps pointing at the same asset. Example: formatted ["b","a"] with files
			// ["F1","F2"] becomes ["a","b"] with ["F2","F1"].
			for (int i = 0; i < formattedNames.length; i++)
			{
				for (int c=i+1; c<formattedNames.length; c++)
				{
					if (formattedNames[c].trim().compareTo(formattedNames[i].trim())<0)
					{
						String temp=formattedNames[i]; formattedNames[i]=formattedNames[c]; formattedNames[c]=temp;
						temp=fileNames[i]; fileNames[i]=fileNames[c]; fileNames[c]=temp;
					}
				}
			}
			
	        BitmapFactory.Options options=new BitmapFactory.Options();
	        // Decodes icons at a quarter of the width and height, about a sixteenth of the pixels.
	        options.inSampleSize=4;
	        prefs=PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	        
	        Preference.OnPreferenceClickListener opcl=new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Only rows whose key equals the clicked key change. A checked row is
					// unchecked; an unchecked row is checked and its key saved as
					// "listBackground". Other rows keep their field state until their view is
					// created again and rereads "listBackground".
					for (ListItemPreference lip:backgroundPrefs)
					{
						if (lip.getKey().equals(preference.getKey()) && lip.isChecked())
						{
							lip.setChecked(false);
						} else if (lip.getKey().equals(preference.getKey()) && !lip.isChecked())
						{
							lip.setChecked(true);

	            			// Two synchronous commits: the old value is removed first, then the
	            			// row's key is written.
	            			SharedPreferences.Editor ed=prefs.edit();
							ed.remove("listBackground");
							ed.commit();
							ed.putString("listBackground", lip.getKey());
							ed.commit();
						}

					}
					
					// True tells the framework that the click is handled.
					return true;
				}
	        };

	        ListItemPreference galleryPref=new ListItemPreference(this.getActivity());
            galleryPref.setEnabled(true);
            // "-1" marks the gallery row; ListItemPreference hides its icon, and with nothing
            // saved the default "listBackground" of "-1" makes this row checked.
            galleryPref.setKey("-1");
            galleryPref.setTitleText(getResources().getString(R.string.galleryDynamic));
            galleryPref.setSelectable(true);
    		galleryPref.setDefaultValue(false);
            galleryPref.setOnPreferenceClickListener(opcl);
            galleryPref.setIcon(null);
	        backgroundPrefs.add(galleryPref);
	        pc.addPreference(galleryPref);

	        // Index into fileNames, kept in step with the formatted name being read.
	        int i=0;
	        for (String s:formattedNames)
	        {
				try {
					// Keeps landscape background images only. Example: "ground_sea_hor" passes,
					// while "ground_sea_hor_top" and "ground_sea_port" do not.
					if (s.startsWith("ground_") && (s.contains("_hor") || s.contains("_landscape")) && !s.contains("_top") &&
							!s.contains("_bottom") && !s.contains("blankstub")) {
						ListItemPreference pref = new ListItemPreference(this.getActivity());

						pref.setKey(fileNames[i]);
						pref.setEnabled(true);
						pref.setSelectable(true);
						pref.setDefaultValue(false);
						pref.setOnPreferenceClickListener(opcl);
						byte[] bytes=null;
						try {
							// If opening fails, bytes stays null, the next line then throws, and
							// the outer catch drops this row.
							bytes=AssetNameFormatter.readBytes(getActivity().getAssets().open(fileNames[i]));
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Decoded with the quarter-size options built above.
						pref.setIcon(new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options)));
						backgroundPrefs.add(pref);
						pc.addPreference(pref);
					}
					i++;
				} catch (Exception ex)
				{
					/* Files that cannot be loaded are skipped silently */
				}
	        }
			
		}

		
		
		
	}
	
	public static class EffectsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		public static boolean changed=false;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			SettingsFragmentActivity.EffectsFragment.changed=true;
		}

		@Override
		public void onResume()
		{
			this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}

		@Override
		public void onPause()
		{
			this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_fragment_effects);

			
			if (!getResources().getString(R.string.bannerAd).equals("0"))
			{
				BannerPreference bp=new BannerPreference(this.getActivity());
				((PreferenceCategory)this.findPreference("bannerCat")).addPreference(bp);
			}

			// One flag per effect, set when an asset for it is found; it decides whether that
			// effect's check box stays on screen.
			boolean overlayAdded=false;
			boolean rainAdded=false;
			boolean snowfallAdded=false;
			boolean sparksAdded=false;
			boolean fireworksAdded=false;
			boolean stampsAdded=false;
			boolean mistAdded=false;
			boolean dropsAdded=false;
			boolean mistedAdded=false;
			boolean frozenAdded=false;
			boolean crashAdded=false;
			boolean webAdded=false;
			boolean randomAdded=false;

			String[]fileNames=null;
			try {
				fileNames = getActivity().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}

			for (String f: fileNames)
			{
				String fn=AssetNameFormatter.formatName(f);
				// First match wins in this order, so each name sets at most one flag. Example:
				// "drops_on_glass_rain_hor" counts only for drops. The glass effects and web also
				// need "_hor".
				if (fn.contains("drops_on_glass") && fn.contains("_hor") && !dropsAdded)
				{
					dropsAdded=true;
				} else if (fn.contains("misted_glass") && fn.contains("_hor") && !mistedAdded)
				{
					mistedAdded=true;
				} else if (fn.contains("frozen_glass") && fn.contains("_hor") && !frozenAdded)
				{
					frozenAdded=true;
				} else if (fn.contains("crash_glass") && fn.contains("_hor") && !crashAdded)
				{
					crashAdded=true;
				} else if (fn.contains("overlay_") && !overlayAdded)
				{
					overlayAdded=true;
				} else if (fn.contains("_rain") && !rainAdded)
				{
					rainAdded=true;
				} else if (fn.contains("_snowfall") && !snowfallAdded)
				{
					snowfallAdded=true;
				} else if (fn.contains("spark_") && !sparksAdded)
				{
					sparksAdded=true;
				} else if (fn.contains("firework_") && !fireworksAdded)
				{
					fireworksAdded=true;
				} else if (fn.contains("stamp_") && !stampsAdded)
				{
					stampsAdded=true;
				} else if (fn.contains("fog_"))
				{
					mistAdded=true;
				} else if (fn.contains("web_") && fn.contains("_hor") && !webAdded)
				{
					webAdded=true;
				} else if (fn.contains("_random") && !randomAdded)
				{
					randomAdded=true;
				}
			}

			PreferenceScreen ps=(PreferenceScreen)this.findPreference("effects_settings_screen");
			// Only the check boxes kept on screen, with "none" always first.
			final ArrayList<CheckBoxPreference> checkBoxes=new ArrayList<CheckBoxPreference>();

			Preference.OnPreferenceClickListener opcl=new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

        			// Makes the list act as one choice: afterwards the clicked box is checked and
        			// every other listed box is unchecked. Example: with "none" checked, clicking
        			// rain leaves only rain checked.
        			for (CheckBoxPreference cbp:checkBoxes)
        			{
        				if (!cbp.getKey().equals(preference.getKey()) && cbp.isChecked())
        				{
            				cbp.setChecked(false);
        				} else if (cbp.getKey().equals(preference.getKey()) && !cbp.isChecked())
        				{
        					cbp.setChecked(true);
        				}
        			}
					// False lets the framework's default click handling go on after this listener.
					return false;
				}
			};

			// Each key must exist in settings_fragment_effects; findPreference returns null for a
			// missing key.
			CheckBoxPreference noneBox=(CheckBoxPreference)this.findPreference("none");
			CheckBoxPreference dropsBox=(CheckBoxPreference)this.findPreference("drops_on_glass");
			CheckBoxPreference mistedBox=(CheckBoxPreference)this.findPreference("misted_glass");
			CheckBoxPreference frozenBox=(CheckBoxPreference)this.findPreference("frozen_glass");
			CheckBoxPreference crashBox=(CheckBoxPreference)this.findPreference("crash_glass");
			CheckBoxPreference overlayBox=(CheckBoxPreference)this.findPreference("overlay_enabled");
			CheckBoxPreference rainBox=(CheckBoxPreference)this.findPreference("rain_enabled");
			CheckBoxPreference snowfallBox=(CheckBoxPreference)this.findPreference("snowfall_enabled");
			CheckBoxPreference sparksBox=(CheckBoxPreference)this.findPreference("sparks_enabled");
			CheckBoxPreference fireworksBox=(CheckBoxPreference)this.findPreference("fireworks_enabled");
			CheckBoxPreference stampsBox=(CheckBoxPreference)this.findPreference("stamps_enabled");
			CheckBoxPreference mistBox=(CheckBoxPreference)this.findPreference("mist_enabled");
			CheckBoxPreference webBox=(CheckBoxPreference)this.findPreference("web_enabled");
			CheckBoxPreference randomBox=(CheckBoxPreference)this.findPreference("random_enabled");

			// "none" always stays and is always wired to the listener.
			noneBox.setOnPreferenceClickListener(opcl);
			checkBoxes.add(noneBox);
			// The same pattern for each effect: with no matching asset the row is removed,
			// otherwise it joins the group.
			if (!dropsAdded)
			{
				ps.removePreference(dropsBox);
			} else
			{
				dropsBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(dropsBox);
			}

			if (!mistedAdded)
			{
				ps.removePreference(mistedBox);
			} else
			{
				mistedBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(mistedBox);
			}

			if (!frozenAdded)
			{
				ps.removePreference(frozenBox);
			} else
			{
				frozenBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(frozenBox);
			}

			if (!crashAdded)
			{
				ps.removePreference(crashBox);
			} else
			{
				crashBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(crashBox);
			}

			if (!overlayAdded)
			{
				ps.removePreference(overlayBox);
			} else
			{
				overlayBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(overlayBox);
			}
			
			if (!rainAdded)
			{
				ps.removePreference(rainBox);
			} else 
			{
				rainBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(rainBox);
			}
			
			if (!snowfallAdded)
			{
				ps.removePreference(snowfallBox);
			} else 
			{
				snowfallBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(snowfallBox);
			}
			
			if (!sparksAdded)
			{
				ps.removePreference(sparksBox);
			} else 
			{
				sparksBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(sparksBox);
			}

			if (!fireworksAdded)
			{
				ps.removePreference(fireworksBox);
			} else 
			{
				fireworksBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(fireworksBox);
			}
			
			if (!stampsAdded)
			{
				ps.removePreference(stampsBox);
			} else	
			{
				stampsBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(stampsBox);
			}

			if (!mistAdded)
			{
				ps.removePreference(mistBox);
			} else
			{
				mistBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(mistBox);
			}
			
			if (!webAdded)
			{
				ps.removePreference(webBox);
			} else 
			{
				webBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(webBox);
			}
			
			if (!randomAdded)
			{
				ps.removePreference(randomBox);
			} else 
			{
				randomBox.setOnPreferenceClickListener(opcl);
				checkBoxes.add(randomBox);
			}
			
		}
	}

	public static class AnimationsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

		public static boolean changed=false;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			SettingsFragmentActivity.AnimationsFragment.changed=true;
		}

		@Override
		public void onResume()
		{
			this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
			super.onResume();
		}

		@Override
		public void onPause()
		{
			this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.settings_fragment_animations);
			
			if (!getResources().getString(R.string.bannerAd).equals("0"))
			{
				BannerPreference bp=new BannerPreference(this.getActivity());
				((PreferenceCategory)this.findPreference("bannerCat")).addPreference(bp);
			}
			
			final PreferenceCategory pc=(PreferenceCategory)this.findPreference("animationsCategory"); 
			
			BitmapFactory.Options options=new BitmapFactory.Options();
	        // With inJustDecodeBounds, decoding only fills outWidth and outHeight and does not
	        // allocate pixels.
	        options.inJustDecodeBounds=true;
	        
	        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	        
	        // Read once here, so turning rain or snowfall on or off changes the sprite rows only
	        // when this fragment is created again.
	        boolean rainEnabled=prefs.getBoolean("rain_enabled", false);
	        boolean snowfallEnabled=prefs.getBoolean("snowfall_enabled", false);
	        
	        String[]fileNames=null;
			try {
				fileNames = getActivity().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
	        // Sorted in the same paired way as the backgrounds, so sprites appear in name order.
	        String[]formattedNames=new String[fileNames.length];
	        for (int i=0; i<fileNames.length; i++)
	        {
	        	formattedNames[i]=AssetNameFormatter.formatName(fileNames[i]); 
	        }
	        // Same paired sort as in BackgroundsFragment, so fileNames[i] still matches
	        // formattedNames[i].
	        for (int i = 0; i < formattedNames.length; i++)
			{
				for (int c=i+1; c<formattedNames.length; c++)
				{
					if ((formattedNames[c].trim().compareTo(formattedNames[i].trim())<0))
					{
						String temp=formattedNames[i]; formattedNames[i]=formattedNames[c]; formattedNames[c]=temp;
						temp=fileNames[i]; fileNames[i]=fileNames[c]; fileNames[c]=temp;
					}
				}
			}
	        
			// Counts every sprite that passes the filter, including sprites without "_tr_" that
			// get no row, so "seekBar" keys follow sprite order. Example: sprites A (_tr_), B (no
			// _tr_) and C (_tr_) get seekBar0, no row, and seekBar2.
			int count=0;
	        for (int i=0; i<fileNames.length; i++)
	        {
	        	// A sprite containing "_drops_" needs the "drops_on_glass" preference, "_rain"
	        	// needs rain_enabled, and "_snowfall" needs snowfall_enabled.
	        	if (formattedNames[i].contains("sprite") && (!formattedNames[i].contains("_drops_") || prefs.getBoolean("drops_on_glass",false)) 
	        			&& (!formattedNames[i].contains("_rain") || rainEnabled) && (!formattedNames[i].contains("_snowfall") || snowfallEnabled) )
	        	{
	        		if (formattedNames[i].contains("_tr_"))
	                {
	        			int times=1;
	        			// Frame count comes from the first segment ending in "fr", and defaults to
	        			// 1. Example: "clock_sprite_tr_8fr" splits to "8fr", whose digits give 8.
	        			for (String val:formattedNames[i].split("_"))
	        			{
	        				if (val.endsWith("fr")) { times=Integer.valueOf(val.split("[a-z]")[0]); break; }
	        			}
	        			
	        			byte[]bytes=null;
						try {
							bytes=AssetNameFormatter.readBytes(getActivity().getAssets().open(fileNames[i]));
						} catch (IOException e) {
							e.printStackTrace();
						}
	        	
	        			// The first decode reads only the size from a stream over the same bytes;
	        			// the full bitmap is decoded next.
	        			InputStream is=new ByteArrayInputStream(bytes);
	        			BitmapFactory.decodeStream(is,null,options);
		                // Example: a strip 800 wide with 8 frames gives a frame width of 100,
		                // cropped from x 0 below.
		                int w=options.outWidth, h=options.outHeight;
	        			Bitmap bmp=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		                Bitmap bitmap=null;
		                // first frame of the sprite strip
		                w=w/times;
	
		                bitmap=Bitmap.createBitmap(bmp,0,0,w,h);
		                // Forced to 100 by 100 without filtering, whatever the frame's aspect
		                // ratio.
		                bitmap=Bitmap.createScaledBitmap(bitmap,100,100,false);
		                
		                // count goes with the thumbnail, so the row and its "seekBar" key share
		                // the same index.
		                SeekBarPref sbp=new SeekBarPref(getActivity(), bitmap, count);
		                if (formattedNames[i].contains("_rain") || formattedNames[i].contains("_snowfall"))
		                {
		                	// Rain and snowfall sprites get a range up to 100 with 100 as the
		                	// default.
		                	sbp.setMax(100);
			    			sbp.setDefaultValue(100);
		                }
		                sbp.setKey("seekBar"+count);
	
		                count++;
		                
		                pc.addPreference(sbp);
	                } else if (formattedNames[i].contains("sprite"))
	                {
	                	count++;
	                }
	        	}
	        }
		}
	}
	
	public static class BannerPreference extends Preference
	{
		/**
		 * Kept from the constructor, because the ad view and its container are built later, in
		 * onCreateView.
		 */
		private Context context;

		private AdView adView;

		private LinearLayout container;
		
		public BannerPreference(Context context) {
			super(context);
			init(context);
		}

		private void init(Context c)
		{
			context=c;
			adView=null;
			container=null;
		}
		
		@Override
		protected View onCreateView(ViewGroup parent)
		{
			// Built only on the first call with an ad unit id that is not "0"; later calls return
			// the same container, so the ad loads once.
			if (container==null)
			{
				adView=new AdView(context);
				String bannerAdCode=context.getResources().getString(R.string.bannerAd);
				if (!bannerAdCode.equals("0"))
				{
					adView.setAdSize(AdSize.a);
		           	adView.setAdUnitId(bannerAdCode);
			
		           	container=new LinearLayout(context);
		           	container.setGravity(Gravity.CENTER);
		           	container.setOrientation(LinearLayout.VERTICAL);

		           	ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
		           			ViewGroup.LayoutParams.WRAP_CONTENT);

		           	container.addView(adView, params);
			
		           	// A default request; loading starts as soon as the row's view is first
		           	// created.
		           	AdRequest adRequest = new AdRequest.Builder().build();

		           	adView.loadAd(adRequest);
				}
			}
			
			return container;
			
		}
		
		@Override
		protected void onBindView(View view)
		{
			// Nothing else to bind, since the ad's state lives in the reused container.
			super.onBindView(view);

		}
	}
	
	
}
