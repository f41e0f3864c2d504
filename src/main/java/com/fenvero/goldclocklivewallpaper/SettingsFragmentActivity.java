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

/**
 * Hosts one of four preference fragments, picked by the FragmentType passed as the intent extra
 * "FRAGMENT".
 */
public class SettingsFragmentActivity extends PreferenceActivity {
	
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		LinearLayout layout = new LinearLayout(this);
		
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		ViewGroup lvg=new ListView(this);
		lvg.setId(android.R.id.list);
		layout.addView(lvg, params);
		
		// The extra is cast to FragmentType, and each of the four values replaces the activity
		// content with its own fragment.
		FragmentType fragmentType=(FragmentType)getIntent().getExtras().get("FRAGMENT");
		if (fragmentType.equals(FragmentType.COMMON)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new CommonFragment()).commit();
		} else if (fragmentType.equals(FragmentType.ANIMATIONS)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new AnimationsFragment()).commit();
		} else if (fragmentType.equals(FragmentType.BACKGROUNDS)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new BackgroundsFragment()).commit();
		} else if (fragmentType.equals(FragmentType.EFFECTS)) {
			getFragmentManager().beginTransaction().replace(android.R.id.content, new EffectsFragment()).commit();
		}
	}

    enum FragmentType {COMMON, ANIMATIONS, BACKGROUNDS, EFFECTS};

	/**
	 * Sets the static changed flag on any preference change made while this fragment is resumed.
	 * Nothing in this class clears the flag.
	 */
	public static class CommonFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		public static boolean changed=false;

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
				String key) {
			SettingsFragmentActivity.CommonFragment.changed=true;
		}

		@Override
		public void onResume()
		{
			// This is paired with the unregister in onPause, so changes are recorded only while
			// the fragment is visible.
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
			
			// A bannerAd string of "0" turns the banner off. Otherwise one BannerPreference is
			// appended to "bannerCat".
			if (!getResources().getString(R.string.bannerAd).equals("0"))
			{
				BannerPreference bp=new BannerPreference(this.getActivity());
				((PreferenceCategory)this.findPreference("bannerCat")).addPreference(bp);
			}
			String[]fileNames=null;
			try {
				fileNames = getActivity().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The period list and volume bar are removed first. They are re-added only if a
			// matching asset exists.
			final PreferenceScreen ps=(PreferenceScreen)this.findPreference("common_settings_screen");
			final ListPreference lp=(ListPreference)this.findPreference("period");
			final SeekBarPref sbp=(SeekBarPref)this.findPreference("volumeLevel");
			ps.removePreference(sbp);
			ps.removePreference(lp);
			// These flags make sure each preference is added at most once, even when several
			// assets match.
			boolean groundAdded=false;
			boolean soundAdded=false;
			for (String f: fileNames)
			{
				// Matching uses the formatted name. Because of the else-if, a name starting with
				// "ground_" counts only for the period list until that list has been added.
				String fn=AssetNameFormatter.formatName(f);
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

	/**
	 * Lists a gallery item with key "-1", then one icon item for each landscape background asset.
	 * The chosen key is saved as "listBackground".
	 */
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

		
		private SharedPreferences prefs;
		
		/**
		 * Holds every item so the click listener can walk all of them.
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
			// The formatted copy must stay index-aligned with fileNames. Items are filtered by
			// formatted name but keyed by the raw asset name.
			String[]fileNamesCopy=new String[fileNames.length];
			for (int i=0; i<fileNames.length; i++)
			{
				fileNamesCopy[i]=AssetNameFormatter.formatName(fileNames[i]);
			}
			// Exchange sort by trimmed formatted name. Both arrays are swapped together, so
			// formatted {"b","a"} with raw {"B2","A1"} becomes {"a","b"} with {"A1","B2"}.
			for (int i = 0; i < fileNamesCopy.length; i++)
			{
				for (int c=i+1; c<fileNamesCopy.length; c++)
				{
					if (fileNamesCopy[c].trim().compareTo(fileNamesCopy[i].trim())<0)
					{
						String dummy=fileNamesCopy[i]; fileNamesCopy[i]=fileNamesCopy[c]; fileNamesCopy[c]=dummy;
						dummy=fileNames[i]; fileNames[i]=fileNames[c]; fileNames[c]=dummy;
					}
				}
			}
			
	        BitmapFactory.Options options=new BitmapFactory.Options();
	        // Decodes icons at a quarter of the width and height, so a 1920x1080 image becomes
	        // 480x270.
	        options.inSampleSize=4;
	        prefs=PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	        
	        Preference.OnPreferenceClickListener opcl=new Preference.OnPreferenceClickListener() {

				@Override
				public boolean onPreferenceClick(Preference preference) {

					// Only the clicked item changes state here. A checked item is unchecked; an
					// unchecked item is checked and its key is saved.
					for (ListItemPreference lip:backgroundPrefs)
					{
						if (lip.getKey().equals(preference.getKey()) && lip.isChecked())
						{
							lip.setChecked(false);
						} else if (lip.getKey().equals(preference.getKey()) && !lip.isChecked())
						{
							lip.setChecked(true);

	            			SharedPreferences.Editor ed=prefs.edit();
							// The key is removed and committed before the new value is written.
							// Each commit that changes the key notifies registered listeners.
							ed.remove("listBackground");
							ed.commit();
							ed.putString("listBackground", lip.getKey());
							ed.commit();
						}

					}
					
					return true;
				}
	        };

	        // Key "-1" equals the default ListItemPreference reads for "listBackground", so this
	        // item shows as checked when nothing is saved. Its icon is hidden.
	        ListItemPreference pref2=new ListItemPreference(this.getActivity());
            pref2.setEnabled(true);
            pref2.setKey("-1");
            pref2.setTitleText(getResources().getString(R.string.galleryDynamic));
            pref2.setSelectable(true);
    		pref2.setDefaultValue(false);
            pref2.setOnPreferenceClickListener(opcl);
            pref2.setIcon(null);
	        backgroundPrefs.add(pref2);
	        pc.addPreference(pref2);

	        // i indexes fileNames in step with the formatted name s.
	        int i=0;
	        for (String s:fileNamesCopy)
	        {
				try {
					// Only "ground_" names marked horizontal or landscape become items. Top,
					// bottom and blankstub variants are excluded.
					if (s.startsWith("ground_") && (s.contains("_hor") || s.contains("_landscape")) && !s.contains("_top") &&
							!s.contains("_bottom") && !s.contains("blankstub")) {
						ListItemPreference pref = new ListItemPreference(this.getActivity());

						// The raw asset name is the key that gets stored in "listBackground".
						pref.setKey(fileNames[i]);
						pref.setEnabled(true);
						pref.setSelectable(true);
						pref.setDefaultValue(false);
						pref.setOnPreferenceClickListener(opcl);
						byte[] bytes=null;
						try {
							bytes=AssetNameFormatter.readBytes(getActivity().getAssets().open(fileNames[i]));
						} catch (IOException e) {
							e.printStackTrace();
						}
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
	
	/**
	 * Shows a checkbox only for effects that have matching assets, and makes the shown boxes act
	 * as a single choice.
	 */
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

			boolean overlayAdded=false;
			boolean rainAdded=false;
			boolean snowfallAdded=false;
			boolean sparksAdded=false;
			boolean firesAdded=false;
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

			// In the else-if chain, each name counts for the first branch that matches only. The
			// glass effects also need "_hor", as does web.
			for (String f: fileNames)
			{
				String fn=AssetNameFormatter.formatName(f);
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
				} else if (fn.contains("firework_") && !firesAdded)
				{
					firesAdded=true;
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
			final ArrayList<CheckBoxPreference> checkBoxes=new ArrayList<CheckBoxPreference>();

			// The clicked box has already toggled by the time this runs. Re-checking it means
			// clicking the selected box leaves it selected, and every other box is unchecked.
			// Returning false lets default click handling continue.
			Preference.OnPreferenceClickListener opcl=new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {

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
					return false;
				}
			};

			// These keys come from settings_fragment_effects. "none" is always kept and always
			// takes part in the exclusive choice.
			CheckBoxPreference cb1=(CheckBoxPreference)this.findPreference("none");
			CheckBoxPreference cb11=(CheckBoxPreference)this.findPreference("drops_on_glass");
			CheckBoxPreference cb12=(CheckBoxPreference)this.findPreference("misted_glass");
			CheckBoxPreference cb13=(CheckBoxPreference)this.findPreference("frozen_glass");
			CheckBoxPreference cb14=(CheckBoxPreference)this.findPreference("crash_glass");
			CheckBoxPreference cb2=(CheckBoxPreference)this.findPreference("overlay_enabled");
			CheckBoxPreference cb3=(CheckBoxPreference)this.findPreference("rain_enabled");
			CheckBoxPreference cb4=(CheckBoxPreference)this.findPreference("snowfall_enabled");
			CheckBoxPreference cb5=(CheckBoxPreference)this.findPreference("sparks_enabled");
			CheckBoxPreference cb6=(CheckBoxPreference)this.findPreference("fireworks_enabled");
			CheckBoxPreference cb7=(CheckBoxPreference)this.findPreference("stamps_enabled");
			CheckBoxPreference cb8=(CheckBoxPreference)this.findPreference("mist_enabled");
			CheckBoxPreference cb9=(CheckBoxPreference)this.findPreference("web_enabled");
			CheckBoxPreference cb10=(CheckBoxPreference)this.findPreference("random_enabled");

			cb1.setOnPreferenceClickListener(opcl);
			checkBoxes.add(cb1);
			// Boxes without assets are removed from the screen and left out of checkBoxes, so the
			// exclusive loop only touches shown boxes.
			if (!dropsAdded)
			{
				ps.removePreference(cb11);
			} else
			{
				cb11.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb11);
			}

			if (!mistedAdded)
			{
				ps.removePreference(cb12);
			} else
			{
				cb12.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb12);
			}

			if (!frozenAdded)
			{
				ps.removePreference(cb13);
			} else
			{
				cb13.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb13);
			}

			if (!crashAdded)
			{
				ps.removePreference(cb14);
			} else
			{
				cb14.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb14);
			}

			if (!overlayAdded)
			{
				ps.removePreference(cb2);
			} else
			{
				cb2.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb2);
			}
			
			if (!rainAdded)
			{
				ps.removePreference(cb3);
			} else 
			{
				cb3.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb3);
			}
			
			if (!snowfallAdded)
			{
				ps.removePreference(cb4);
			} else 
			{
				cb4.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb4);
			}
			
			if (!sparksAdded)
			{
				ps.removePreference(cb5);
			} else 
			{
				cb5.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb5);
			}

			if (!firesAdded)
			{
				ps.removePreference(cb6);
			} else 
			{
				cb6.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb6);
			}
			
			if (!stampsAdded)
			{
				ps.removePreference(cb7);
			} else	
			{
				cb7.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb7);
			}

			if (!mistAdded)
			{
				ps.removePreference(cb8);
			} else
			{
				cb8.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb8);
			}
			
			if (!webAdded)
			{
				ps.removePreference(cb9);
			} else 
			{
				cb9.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb9);
			}
			
			if (!randomAdded)
			{
				ps.removePreference(cb10);
			} else 
			{
				cb10.setOnPreferenceClickListener(opcl);
				checkBoxes.add(cb10);
			}
			
		}
	}

	/**
	 * Adds one seek bar for each "_tr_" sprite strip asset, with a thumbnail of its first frame.
	 */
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
	        // With this set, the first decode only fills outWidth and outHeight and returns no
	        // bitmap.
	        options.inJustDecodeBounds=true;
	        
	        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this.getActivity());
	        
	        // Rain and snowfall sprites are listed only while that effect is enabled. Drop sprites
	        // are listed only while "drops_on_glass" is on.
	        boolean rainEnabled=prefs.getBoolean("rain_enabled", false);
	        boolean snowfallEnabled=prefs.getBoolean("snowfall_enabled", false);
	        
	        String[]fileNames=null;
			try {
				fileNames = getActivity().getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
	        String[]fileNamesCopy=new String[fileNames.length];
	        for (int i=0; i<fileNames.length; i++)
	        {
	        	fileNamesCopy[i]=AssetNameFormatter.formatName(fileNames[i]); 
	        }
	        // Same paired sort as in BackgroundsFragment, so fileNames[i] still matches
	        // fileNamesCopy[i].
	        for (int i = 0; i < fileNamesCopy.length; i++)
			{
				for (int c=i+1; c<fileNamesCopy.length; c++)
				{
					if ((fileNamesCopy[c].trim().compareTo(fileNamesCopy[i].trim())<0))
					{
						String dummy=fileNamesCopy[i]; fileNamesCopy[i]=fileNamesCopy[c]; fileNamesCopy[c]=dummy;
						dummy=fileNames[i]; fileNames[i]=fileNames[c]; fileNames[c]=dummy;
					}
				}
			}
	        
			// count advances for every sprite that passes the filter, including those without
			// "_tr_". For example, if the second passing sprite lacks "_tr_", the next bar gets
			// the key "seekBar2".
			int count=0;
	        for (int i=0; i<fileNames.length; i++)
	        {
	        	if (fileNamesCopy[i].contains("sprite") && (!fileNamesCopy[i].contains("_drops_") || prefs.getBoolean("drops_on_glass",false)) 
	        			&& (!fileNamesCopy[i].contains("_rain") || rainEnabled) && (!fileNamesCopy[i].contains("_snowfall") || snowfallEnabled) )
	        	{
	        		if (fileNamesCopy[i].contains("_tr_"))
	                {
	        			int times=1;
	        			// The frame count comes from a token ending in "fr". For example, "12fr"
	        			// split on [a-z] gives "12", so times is 12. It stays 1 if there is no
	        			// such token.
	        			for (String val:fileNamesCopy[i].split("_"))
	        			{
	        				if (val.endsWith("fr")) { times=Integer.valueOf(val.split("[a-z]")[0]); break; }
	        			}
	        			
	        			byte[]bytes=null;
						try {
							bytes=AssetNameFormatter.readBytes(getActivity().getAssets().open(fileNames[i]));
						} catch (IOException e) {
							e.printStackTrace();
						}
	        	
	        			InputStream is=new ByteArrayInputStream(bytes);
	        			BitmapFactory.decodeStream(is,null,options);
		                int w=options.outWidth, h=options.outHeight;
	        			Bitmap bmp=BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		                Bitmap bitmap=null;
		                // first frame of the sprite strip
		                w=w/times;
	
		                bitmap=Bitmap.createBitmap(bmp,0,0,w,h);
		                // Thumbnails are forced to 100x100 without filtering, whatever the frame's
		                // aspect ratio.
		                bitmap=Bitmap.createScaledBitmap(bitmap,100,100,false);
		                
		                SeekBarPref sbp=new SeekBarPref(getActivity(), bitmap, count);
		                if (fileNamesCopy[i].contains("_rain") || fileNamesCopy[i].contains("_snowfall"))
		                {
		                	// Rain and snowfall bars get a maximum of 100 and a default of 100.
		                	sbp.setMax(100);
			    			sbp.setDefaultValue(100);
		                }
		                sbp.setKey("seekBar"+count);
	
		                count++;
		                
		                pc.addPreference(sbp);
	                } else if (fileNamesCopy[i].contains("sprite"))
	                {
	                	count++;
	                }
	        	}
	        }
		}
	}
	
	/**
	 * A preference whose view is an ad banner.
	 */
	public static class BannerPreference extends Preference
	{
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
			// The banner view is built once and reused on later calls. With bannerAd "0", no
			// container is created.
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
			
		           	AdRequest adRequest = new AdRequest.Builder().build();

		           	adView.loadAd(adRequest);
				}
			}
			
			return container;
			
		}
		
		@Override
		protected void onBindView(View view)
		{
			super.onBindView(view);

		}
	}
	
	
}
