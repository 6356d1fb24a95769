/*
 * Walks a view tree and sets typefaces loaded from the app's assets, chosen by widget type and by
 * whether the text matches hindiPattern. The typefaces and typefaceByKey are static, so they are
 * loaded on the first successful call and reused afterwards. Any exception during loading or
 * walking is swallowed.
 */
package com.valtatec.duterte.network2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.regex.Pattern;

public class FontUtils {
	 
	static Pattern englishPattern = Pattern
             .compile("");
	 
	 static Pattern hindiPattern = Pattern
             .compile("");
	 
	 static Typeface regularTypeface;
	 static Typeface boldTypeface;
	 static Typeface hindiTypeface;
	
	 static HashMap<String,Typeface> typefaceByKey;
	 
	/**
	  * Recursively applies a font to a view's children
	  *
	  * @param context
	  *            - the calling context
	  * @param v
	  *            - the view whose children should be affected
	  *
	  */
	 
	
	public static void applyFonts(Context context, View v) {
		
		// A null view or context returns without changing anything.
		if(v == null||context == null)
		{
			return;
		}
		
		try {
			
			// typefaceByKey serves as the loaded flag; if one of the first three asset loads
			// throws, it stays null and the next call tries again.
			if(typefaceByKey == null){
				regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nownow.ttf");
				boldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/nownow_bold.ttf");
				hindiTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf");
			 
				 
				typefaceByKey = new HashMap<String,Typeface>();
				// These puts all use the same empty key, so each replaces the last; the map ends
				// with two entries: "" mapped to regularTypeface and "header".
				typefaceByKey.put("", regularTypeface);
				typefaceByKey.put("", regularTypeface);
				typefaceByKey.put("", Typeface.createFromAsset(context.getAssets(), "fonts/hindi.ttf"));
				typefaceByKey.put("", regularTypeface);
				typefaceByKey.put("", regularTypeface);
				typefaceByKey.put("", regularTypeface);
				
				typefaceByKey.put("header", boldTypeface);

				
			}
			 
			
	        Typeface regular = regularTypeface;
	        if(regular == null){
	        	regular = regularTypeface;
	        }
	           
	    	// Groups are recursed child by child, so only leaf widgets get a typeface and a
	    	// ViewGroup's own font is never set.
	    	if (v instanceof ViewGroup) {
		        
		        ViewGroup vg = (ViewGroup) v;
		        for (int i = 0; i < vg.getChildCount(); i++) {
		        
		        	View child = vg.getChildAt(i);
		            applyFonts(context, child);
		        
		        }	
	        
		    } else if (v instanceof EditText) {
		    				    	 
		    	// EditText is checked before TextView because it is a TextView subclass. Its hint,
		    	// not its text, selects the font, and a null hint falls back to regular; matches()
		    	// requires the whole string to match.
		    	if(((EditText)v).getHint() != null && hindiPattern.matcher(((EditText)v).getHint()).matches()){
		    		((EditText) v).setTypeface(hindiTypeface);
		    	}
		    	else{
		    		((EditText) v).setTypeface(regular);
		    	}
		    	
		    } else if (v instanceof TextView && !(v instanceof Button)) {
		    	 
		    	// Buttons are TextViews too, so they are excluded here and reach the next branch,
		    	// where non-matching buttons get the bold face.
		    	if(hindiPattern.matcher(((TextView) v).getText().toString()).matches()){
		    		((TextView) v).setTypeface(hindiTypeface);
		    	}
		    	else{
		    		((TextView) v).setTypeface(regular);
		    	}
		    	
		    	
		    } else if (v instanceof Button) {
		    	
		    	if(hindiPattern.matcher(((Button) v).getText().toString()).matches()){
		    		((Button) v).setTypeface(hindiTypeface);
		    	}
		    	else{
		    		((Button) v).setTypeface(boldTypeface);
		    	}
		    	
		    	
		    } else if(v instanceof Spinner) {
		    	
		    }
	    	
	    }catch (Exception e){
		
	    }
	    
	}
	
}
