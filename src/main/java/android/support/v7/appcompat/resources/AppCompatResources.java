/*
 * Resolves color state lists and drawables from resource ids. On API 23 and later the Context does
 * the color work itself. Below that, a hit in a static per-Context cache is returned only while
 * its saved Configuration still equals the current one. A miss inflates the XML with the Context's
 * theme and caches the result. Plain color values and failed inflations fall through to
 * ContextCompat. All cache reads and writes go through cacheLock, and drawables are handed
 * straight to AppCompatDrawableManager.
 */
package android.support.v7.appcompat.resources;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

public final class AppCompatResources {
	
	/**
	 * One TypedValue per thread, created lazily by getTypedValue and reused by every
	 * isColorResource call, so threads never share the object that getValue fills in.
	 */
	private static final ThreadLocal<TypedValue> tlsTypedValue = new ThreadLocal<>();
	/**
	 * Keys are held weakly, so a Context's entries can be dropped once nothing else references it.
	 * Each Context maps resource ids to an entry holding the list and the Configuration it was
	 * cached under.
	 */
	private static final WeakHashMap<Context, SparseArray<ColorStateListEntry>> colorStateListCache;
	/**
	 * Guards both the map and every SparseArray inside it, since neither is thread-safe.
	 */
	private static final Object cacheLock;
	
	/**
	 * Below API 23 the order is cache, then inflation (which caches its result), then
	 * ContextCompat. The last step is reached only when inflation returned null.
	 */
	public static ColorStateList getColorStateList(Context context, int resId){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			return context.getColorStateList(resId);
		}
		else{
			// Null either when nothing is cached or when the cached entry was made under a
			// different Configuration.
			ColorStateList csl = getCachedColorStateList(context, resId);
			if(csl != null){
				return csl;
			}
			// Null for a resource that resolves to a plain color value, or when parsing the XML
			// throws.
			csl = inflateColorStateList(context, resId);
			if(csl != null){
				cacheColorStateList(context, resId, csl);
				return csl;
			}
			
			// Handles the cases that inflateColorStateList skips, such as a resource whose value
			// is a single color int.
			return android.support.v4.content.ContextCompat.getColorStateList(context, resId);
		}
	}
	
	public static Drawable getDrawable(Context context, int resId){
		return AppCompatDrawableManager.get().getDrawable(context, resId);
	}
	
	private static ColorStateList inflateColorStateList(Context context, int resId){
		// A plain color value has no XML behind it, so null is returned and the caller falls back
		// to ContextCompat.
		if(isColorResource(context, resId)){
			return null;
		}
		
		final Resources r = context.getResources();
		final XmlResourceParser parser = r.getXml(resId);
		
		try {
			// The theme is passed so that theme attribute references inside the XML can be
			// resolved.
			return android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
		}
		catch (Exception e){
			Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
			return null;
		}
		finally {
			// Runs on success and on failure alike, so the parser is always released.
			parser.close();
		}
	}
	
	
	private static ColorStateList getCachedColorStateList(Context context, int resId){
		synchronized (cacheLock) {
			final SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
			// The size check only skips the lookup for a Context whose array has been emptied by
			// removals.
			if(entries != null && entries.size() > 0){
				final ColorStateListEntry entry = entries.get(resId);
				if(entry != null){
					// A changed Configuration makes the entry stale. It is removed so that the
					// caller re-inflates it and caches the result under the new Configuration.
					if(entry.configuration.equals(context.getResources().getConfiguration())){
						return entry.colorStateList;
					}
					else{
						entries.remove(resId);
					}
				}
			}
		}
		return null;
	}
	
	private static void cacheColorStateList(Context context, int resId, ColorStateList csl){
		synchronized (cacheLock){
			SparseArray<ColorStateListEntry> entries = colorStateListCache.get(context);
			if(entries == null){
				entries = new SparseArray<ColorStateListEntry>();
				colorStateListCache.put(context, entries);
			}
			
			// The Configuration current at caching time is stored for the equality check in
			// getCachedColorStateList. SparseArray.append behaves like put when the key is not
			// larger than every existing key, so an id already present is replaced.
			entries.append(resId, new ColorStateListEntry(csl, context.getResources().getConfiguration()));
		}
	}
	
	private static boolean isColorResource(Context context, int resId){
		Resources r = context.getResources();
		TypedValue value = getTypedValue();
		
		// Passing true resolves references, so an alias that points at a color still counts as a
		// color.
		r.getValue(resId, value, true);
		
		// True only for the color int value types, from TYPE_FIRST_COLOR_INT through
		// TYPE_LAST_COLOR_INT inclusive. References to XML files have another type and return
		// false.
		return value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT;
	}
	
	private static TypedValue getTypedValue(){
		TypedValue tv = tlsTypedValue.get();
		if(tv == null){
			tv = new TypedValue();
			tlsTypedValue.set(tv);
		}
		
		return tv;
	}
	
	/**
	 * Immutable pair of an inflated list and the Configuration it was built under.
	 */
	private static class ColorStateListEntry{
		
		final ColorStateList colorStateList;
		final Configuration configuration;
		
		ColorStateListEntry(ColorStateList csl, Configuration config){
			colorStateList = csl;
			configuration = config;
		}
	}
	
	static 
	{
		// The map starts with capacity 0 because most processes cache little or nothing, and it
		// grows on the first put.
		colorStateListCache = new WeakHashMap<Context, SparseArray<ColorStateListEntry>>(0);
		cacheLock = new Object();
	}
}
