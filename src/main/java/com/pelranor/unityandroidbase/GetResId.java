/*
 * Resolves resource ids by name at runtime, one method per resource type, each through
 * Resources.getIdentifier in the context's own package. getIdentifier returns 0 when no resource
 * of that name and type exists, so callers should check for 0.
 */
package com.pelranor.unityandroidbase;

import android.content.Context;

public class GetResId {

	// Looks up a resource id of the given type by its name
	public static int getResId_Layout(Context context,String resName)
	{		 
		 // Only the context's own package is searched, so resources from other packages are not
		 // found.
		 return context.getResources().getIdentifier(resName, "layout", context.getPackageName()); 
	}
	
	public static int getResId_String(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "string", context.getPackageName()); 
	}
	
	public static int getResId_Drawable(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	}
	
	public static int getResId_Style(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "style", context.getPackageName()); 
	}
	
	public static int getResId_Id(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "id", context.getPackageName()); 
	}
	
	public static int getResId_Color(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "color", context.getPackageName()); 
	}
	
	public static int getResId_Attr(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "attr", context.getPackageName()); 
	}
	
	public static int getResId_Styleable(Context context,String resName)
	{		 
		 return context.getResources().getIdentifier(resName, "styleable", context.getPackageName()); 
	}
}
