/*
 * Describes one menu entry: its name, text, icon, public and reserved flags, and a main and a
 * linked fragment class. Fragments are created by reflection through their no-argument
 * constructor, the given config entries are merged into each new one, and loading records whether
 * that fragment has a second layout. Page IDs and help content come from static no-argument
 * methods ID, helpImage and helpHtml declared on the fragment class. When lookup or call fails,
 * they fall back to 0, the help_none drawable or an empty string, and the error is logged.
 */
package it.torvaren.android.hkhealth;

import android.util.Log;

import it.torvaren.android.hkhealth.util.Utility;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class MenuActionItem {
	private String name, menuText;
	private int menuIcon;
	private Class<?> fragmentClass = null, linkedFragmentClass = null;
	private boolean hasLayout = true, hasLinkedLayout = true;
	private boolean isPublic = true, isReserved = false;
	
	public MenuActionItem(String name,boolean isPublic,boolean isReserved, String menuText, int menuIcon, Class<?> fragmentClass, Class<?> linkedFragmentClass) {
		this.name=name;
		this.isPublic = isPublic;
		this.isReserved = isReserved;
		this.menuText=menuText;
		this.menuIcon=menuIcon;
		this.fragmentClass = fragmentClass;
		this.linkedFragmentClass = linkedFragmentClass;
	}
	/**
	 * Resolves both class names before assigning any field. If either lookup throws, the error is
	 * logged and every field keeps its declared default: null classes, isPublic true, isReserved
	 * false.
	 */
	public MenuActionItem(String name,boolean isPublic,boolean isReserved, String menuText, int menuIcon, String fragmentClass, String linkedFragmentClass) {
		try {
			@SuppressWarnings("unchecked")
			Class<BaseFragment> c1 = (Class<BaseFragment>) Class.forName(fragmentClass);
			@SuppressWarnings("unchecked")
			Class<BaseFragment> c2 = (Class<BaseFragment>) Class.forName(linkedFragmentClass);

			this.name=name;
			this.isPublic = isPublic;
			this.isReserved = isReserved;
			this.menuText=menuText;
			this.menuIcon=menuIcon;
			this.fragmentClass = c1;
			this.linkedFragmentClass = c2;
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, this.getClass().getSimpleName(), e.toString());
		}
	}
	
	public String getName() {
		return name;
	}

	public boolean hasLayout() {
		return hasLayout;
	}
	
	public boolean isPublic() {
		return isPublic;
	}
	public boolean isReserved() {
		return isReserved;
	}
	public void setPublic(boolean newval) {
		isPublic=newval;
	}
	public void setReserved(boolean newval) {
		isReserved=newval;
	}

	public Class<?> getFragmentClass () {
		return fragmentClass;
	}
	public Class<?> getLinkedFragmentClass () {
		return linkedFragmentClass;
	}
	
	
	/**
	 * getDeclaredMethod finds only methods declared on the class itself, not inherited ones, and
	 * invoke with a null target succeeds only for a static method. Any failure, including a null
	 * fragment class, is logged and 0 is returned.
	 */
	public long pageID() {
		long ID = 0;
		try {
			Method m =  fragmentClass.getDeclaredMethod("ID", (Class<?>[])null);
			ID = (long) m.invoke((Class<?>[])null);
			
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, this.getClass().getSimpleName(), e.toString());
		}
		
		return ID;
	}
	public long LinkedPageID() {
		long ID = 0;
		try {
			Method m =  linkedFragmentClass.getDeclaredMethod("ID", (Class<?>[])null);
			ID = (long) m.invoke((Class<?>[])null);
			
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, this.getClass().getSimpleName(), e.toString());
		}
		return ID;
	}
	
	public String getMenuText() {
		return menuText;
	}
	public int getMenuIcon() {
		return menuIcon;
	}

	/**
	 * True when the fragment's help image differs from help_none or its help HTML is non-empty;
	 * each of the two checks does its own reflective lookup.
	 */
	public boolean hasHelp() {
		boolean has=false;
		int defaultHelpImage = R.drawable.help_none;
		if (helpImage() != defaultHelpImage || !helpHtml().equals("")) {
			has = true;
		}
		return has;
	}
	
	public int helpImage() {
		int help = R.drawable.help_none;
		try {
			Method m =  fragmentClass.getDeclaredMethod("helpImage", (Class<?>[])null);
			help = (int) m.invoke((Class<?>[])null);
			
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, this.getClass().getSimpleName(), e.toString());
		}
		return help;

	}
	public String helpHtml() {
		String help = "";
		try {
			Method m =  fragmentClass.getDeclaredMethod("helpHtml", (Class<?>[])null);
			help = (String) m.invoke((Class<?>[])null);
			
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, this.getClass().getSimpleName(), e.toString());
		}
		return help;
	}
	
	/**
	 * Returns null when no class is set or creation fails. Otherwise hasLayout is set from whether
	 * layout_2 is present, and the given config entries are copied into the fragment's own config.
	 */
	public BaseFragment loadMainFragment(Hashtable<String,Object> config) {
		BaseFragment f=null;
		if (this.fragmentClass != null) {
			f = loadFragment(this.fragmentClass.getName());
			if (f != null) {
				if (f.layout_2 != null) {
					hasLayout = true;
				} else {
					hasLayout = false;
				}
				if (config != null ) {
					f.config.putAll(config);
				}
			}
		}
		return f;
	}
	public BaseFragment loadLinkedFragment(Hashtable<String,Object> config) {
		BaseFragment f=null;
		if (this.linkedFragmentClass != null) {
			f = loadFragment(this.linkedFragmentClass.getName());
			if (f != null) {
				if (f.layout_2 != null) {
					hasLinkedLayout = true;
				} else {
					hasLinkedLayout = false;
				}
				if (config != null ) {
					f.config.putAll(config);
				}
			}
		}
		return f;
	}
	

	/**
	 * Needs an accessible no-argument constructor. A missing class, a class that is not a
	 * BaseFragment, or a throwing constructor is logged, and null is returned.
	 */
	public static BaseFragment loadFragment(String id){
		BaseFragment f=null;
		try {
			Class<?> c=Class.forName(id);
			f= (BaseFragment) c.newInstance();
		} catch (Exception e) {
			Utility.writeLog(Log.ERROR, "HK_Core.MenuActionItem.loadFragment", e.getMessage());
			e.printStackTrace();
		}

		return f;
	}
	
}
