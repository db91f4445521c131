/*
 * Hosts a navigation drawer of pages and a frame where the selected page's fragment is shown.
 * Pages are MenuActionItem entries from initActions. syncMenu filters them into the drawer
 * according to whether a user is logged in. select resolves a page by position or ID and redirects
 * guarded pages to login, then displayPage swaps the fragment and records the page on the back
 * stack. The user is restored from preferences at start and persisted by setUser, and a
 * string-keyed map lets callers share values through get, set and remove.
 */
package it.torvaren.android.hkhealth;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.splunk.mint.Mint;
import com.splunk.mint.MintLogLevel;

import it.torvaren.android.hkhealth.menu.NavMenuAdapter;
import it.torvaren.android.hkhealth.model.HC.User;
import it.torvaren.android.hkhealth.model.Patient;
import it.torvaren.android.hkhealth.ui.HelpDialog;
import it.torvaren.android.hkhealth.ui.LoginFragment;
import it.torvaren.android.hkhealth.util.Utility;

import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class MainActivity extends ActionBarActivity  {
	
	/**
	 * Values for the animation argument of select and displayPage; any other value falls back to
	 * the forward slide.
	 */
	public static final int ANIMATION_NORMAL	= 0;
	public static final int ANIMATION_BACK		= 1;
	
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * pages holds every registered page, and menu is the subset currently in the drawer, rebuilt
     * by syncMenu. Back stack entry names are indexes into pages.
     */
    private Vector<MenuActionItem> pages;
    private Vector<MenuActionItem> menu;
    
    protected MenuActionItem newPage;
    /**
     * The page whose fragment fills the container. displayPage compares against it to avoid
     * re-adding the same page, and a back press resets it.
     */
    protected MenuActionItem currentPage;
    
	public SharedPreferences preferences; 

	private User user;
	private boolean isTablet;
	private boolean isBLEcapable = false;
	private int screenWidth;
	private int screenHeight;
	
	public Map<String, String> deviceMap = new ConcurrentHashMap<String, String>();
	public _InstrumentDriver bg1Driver = null;
	
    private FrameLayout flContainer2;
	
    private Hashtable<String, Object> global = new Hashtable<String, Object>();
    
    @SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(this, getResources().getString(R.string.bugSense));
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		
		
		setContentView(R.layout.activity_main);
				
		// Sets the platform's private permanent-menu-key flag to false through reflection, so the
		// configuration reports no hardware menu key. If the field is absent or inaccessible, the
		// exception is only logged and creation goes on.
		try{
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
			    menuKeyField.setAccessible(true);
			    menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e){
			Mint.logEvent(getClass().getSimpleName() + " onCreate " + e.getMessage(), MintLogLevel.Error);
		}

		// Must be set before initPref, which reads the saved user through this field.
		this.preferences = prefs;
		
    	this.isTablet = getResources().getBoolean(R.bool.isTablet);
    	
    	
    	if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            this.isBLEcapable = true;
        }
    	
    	screenWidth = Utility.getScreenWidth(this);
    	screenHeight = Utility.getScreenHeight(this);
    	
    	mTitle = getTitle();
		mDrawerTitle = getResources().getString(R.string.menu);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
                
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);
        

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START); 
                
        // pages must exist before syncMenu, which filters it. initPref runs in between, so a
        // restored user is already set when syncMenu builds the drawer.
        this.pages = initActions();
        
		initPref();
        
        syncMenu();
		
		mDrawerList.setOnItemClickListener(new NavMenuClickListener());

        // The callbacks switch the action bar title between the page title and the drawer title
        // and, on API 11 and later, rebuild the options menu.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,                  			/* host Activity */
                mDrawerLayout,         			/* DrawerLayout object */
                R.drawable.ico_menu,  			/* nav drawer image to replace 'Up' caret */
                R.string.app_name,  			/* "open drawer" description for accessibility */
                R.string.menu  					/* "close drawer" description for accessibility */
                ){
        					public void onDrawerClosed(View view) {
        					getSupportActionBar().setTitle(mTitle);
        					if (Build.VERSION.SDK_INT >= 11)
        					                invalidateOptionsMenu();
        					        }            
        
        					public void onDrawerOpened(View drawerView) {
        					getSupportActionBar().setTitle(mDrawerTitle);
        					if (Build.VERSION.SDK_INT >= 11)
        					                invalidateOptionsMenu();
        				        }
      };
        
                
      // Set the drawer toggle as the DrawerListener
      mDrawerLayout.setDrawerListener(mDrawerToggle);
      
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.gradient_header));        
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setDisplayUseLogoEnabled(true);
      getSupportActionBar().setDisplayShowHomeEnabled(true);
      
    		
		// Only a fresh start opens the first drawer entry; after recreation the fragment manager
		// restores the shown fragment itself.
		if (savedInstanceState == null)           

			select(this.menu, 0, null, 0);
		
		   
        if (flContainer2 != null)
            flContainer2.setVisibility(View.GONE);
        
        Utility.writeLog(Log.INFO, "HK_Core.MainActivity.onCreate Version ", getVersion());
		
	}

	@Override
	protected void onDestroy(){
		
		super.onDestroy();

	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // The action bar home/up action should open or close the drawer.
            // ActionBarDrawerToggle will take care of this.
    	if (mDrawerToggle.onOptionsItemSelected(item)) {
          return true;
        }
    	
    	return super.onOptionsItemSelected(item);
            
        
    }

	/**
	 * Shows entry n of the given list. While nobody is logged in, a page that is reserved, not
	 * public and not named LOGIN is replaced by the login page. Excluding LOGIN keeps the redirect
	 * from sending itself back to login again. The config table is passed on to the login page.
	 */
	public void select(Vector<MenuActionItem> from, int n, Hashtable<String, Object> config, int animation){
	
		MenuActionItem page = from.elementAt(n);
		
		if(!isUserLoggedIn() && page.isReserved() && !page.isPublic() && !page.getName().equals("LOGIN"))
			this.select(LoginFragment.ID(), config, ANIMATION_NORMAL);			
		else {
		
			// menu.indexOf gives -1 for a page found only in pages, so no drawer row is checked
			// for it.
			mDrawerList.setItemChecked(menu.indexOf(page), true);
			
			setTitle(page.getMenuText());
			
			displayPage(page, config, animation);
		}
	}
	
	/**
	 * Looks up the ID in the drawer menu first, then in all pages, and takes the first match. The
	 * list and index found go to the positional select; an unknown ID only shows a toast.
	 */
	public void select(long ID, Hashtable<String, Object> config, int animation){
		
		Vector<MenuActionItem> from = null;
		int pid = -1;
		
		for(int i = 0; i < menu.size(); i++){
			if(menu.elementAt(i).pageID() == ID){
				from = menu;
				pid = i;
				break;
			}
		}
		
		if(from == null){
			for(int i = 0; i < pages.size(); i++){
				if(pages.elementAt(i).pageID() == ID){
					from = pages;
					pid = i;
					break;
				}
			}
		}
		
		if(from != null){
			this.select(from, pid, config, animation);
		}
		else{
			Toast t = Toast.makeText(getBaseContext(), "Pagina non registrata", Toast.LENGTH_SHORT);
			t.show();
		}
	}
	
    /**
     * These overloads default to no config and ANIMATION_NORMAL.
     */
    public void select(long ID, Hashtable<String, Object> config){
    	
    	select(ID, config, ANIMATION_NORMAL);
    	
    }
    
    public void select(long ID, int animation){
    	
    	select(ID, null, animation);
    	
    }

    public void select(long ID){
    	
    	select(ID, null, ANIMATION_NORMAL);
    	
    }
    
    /**
     * A page without a layout acts as a command: its fragment gets this activity and runs onClick
     * with the focused view. No transaction happens, currentPage stays unchanged and the drawer is
     * left as it is. A page with a layout replaces the container's fragment, then the drawer
     * closes.
     */
    public void displayPage(MenuActionItem item, Hashtable<String, Object> config, int animation){
    		
    	BaseFragment fragment = item.loadMainFragment(config);
    	
    	
    	if (!item.hasLayout()) {
    		
    		fragment.setActivity(this);
    		fragment.onClick(getCurrentFocus());
    		
        } else { 
        	
	    	// update the main content by replacing fragments
        	if ((fragment != null && currentPage == null) || (fragment != null && item.pageID() != currentPage.pageID())) {
        	
	        	FragmentManager fragmentManager = getSupportFragmentManager();
	        				        			
				int enter = 0;
				int exit = 0;
				int popEnter = 0;
				int popExit = 0;
				
				int forwardEnter 	= R.animator.slide_in_right;
				int forwardExit		= R.animator.slide_out_left;
				int forwardPopEnter	= R.animator.slide_in_left;
				int forwardPopExit	= R.animator.slide_out_right;
				
				int backEnter 		= R.animator.slide_in_left;
				int backExit		= R.animator.slide_out_right;
				int backPopEnter	= R.animator.slide_in_right;
				int backPopExit		= R.animator.slide_out_left;
				
				enter 	= forwardEnter;
				exit 	= forwardExit;
				popEnter= forwardPopEnter;
				popExit = forwardPopExit;
				
				// ANIMATION_BACK mirrors the forward slides, so the new page comes in from the
				// left. Unknown values keep the forward set assigned above.
				switch (animation) {
				case ANIMATION_NORMAL:
					enter 	= forwardEnter;
					exit 	= forwardExit;
					popEnter= forwardPopEnter;
					popExit = forwardPopExit;
					break;
					
				case ANIMATION_BACK:
					enter 	= backEnter;
					exit 	= backExit;
					popEnter= backPopEnter;
					popExit = backPopExit;
					break;

				default:
					break;
				}
	        	
				FragmentTransaction ft = fragmentManager.beginTransaction()
				        .setCustomAnimations(enter, exit, popEnter, popExit)
				        .replace(R.id.frame_container, fragment, item.getFragmentClass().getName());
				// The entry name is the page's index in pages, which updateCurrentPage parses back
				// after a pop.
				ft.addToBackStack(String.valueOf(pages.indexOf(item)));
				ft.addToBackStack(String.valueOf(pages.indexOf(item)));
				ft.commit();
				
				currentPage = item;
				
				if (flContainer2 != null) {
				}
								
			}
			
        	mDrawerLayout.closeDrawer(mDrawerList);

        }
		
    }
	
	/**
	 * Pulisce il backstack e non permette di tornare indietro
	 */
	public void clearBackStack() {
	    
		FragmentManager fm = getSupportFragmentManager();
		// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so nothing is left to go
		// back to.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	    
	}

		@Override
		public void setTitle(CharSequence title) {
			// Stored so the drawer-closed callback can put this title back.
			mTitle = title;
			getSupportActionBar().setTitle(mTitle);
		}

		@Override
	    public void onBackPressed() {
	        FragmentManager fm = getSupportFragmentManager();
	        // With one entry left, popping would empty the container, so the user is asked whether
	        // to exit instead.
	        if (fm.getBackStackEntryCount() == 1) {
	        	promptToExit();
	        } else {
	        	
	        	// executePendingTransactions runs the pop at once, so the count and top entry read
	        	// next already reflect it.
	        	fm.popBackStack();
	        	
	        	//ready to update UI
	        	fm.executePendingTransactions();
	        	
	        	updateCurrentPage();
	        }
	    }
		
		private void updateCurrentPage() {
		    FragmentManager fragmentManager = getSupportFragmentManager();
		    // The top entry's name is a pages index. For example, entries named 0 and 3 become
		    // just 0 after a pop, and currentPage becomes pages element 0.
		    String pagenumTag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
		    currentPage = pages.elementAt(Integer.parseInt(pagenumTag));
		}
		
		private void promptToExit() {

			AlertDialog.Builder logoutDialog = new AlertDialog.Builder(this);
			logoutDialog.setMessage("Sicuro di voler uscire?");
			// Yes sends the task to the background and ends the process; No only closes the
			// dialog.
			logoutDialog.setPositiveButton("Si",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							
							MainActivity.this.moveTaskToBack(true);
							android.os.Process.killProcess(android.os.Process.myPid());
				            System.exit(1);

						}
					});

			logoutDialog.setNegativeButton("No",
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
						}
					});

			logoutDialog.show();

		}
		
		/**
		 * Returns the package's versionName, or an empty string if the package info cannot be
		 * found.
		 */
		public String getVersion(){
			
			String nameVersion = "";
			
			try{
		        PackageInfo pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

		        nameVersion += pinfo.versionName;
		    }catch (android.content.pm.PackageManager.NameNotFoundException exception){
		    	Mint.logEvent(getClass().getSimpleName() + " getVersion " + exception.getMessage(), MintLogLevel.Error);
		    }

		    return nameVersion;

		}
		
        @Override
        protected void onPostCreate(Bundle savedInstanceState) {
                super.onPostCreate(savedInstanceState);
                // Sync the toggle state after onRestoreInstanceState has occurred.
                mDrawerToggle.syncState();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                // Lets the toggle update its drawer indicator after rotation and other
                // configuration changes.
                mDrawerToggle.onConfigurationChanged(newConfig);
        }
        
    	private class NavMenuClickListener implements ListView.OnItemClickListener 
    	{
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    		{
    			// position is a row of the filtered drawer, so it indexes menu rather than pages.
    			select(menu, position, null, ANIMATION_NORMAL);
    		}
    	}

        /**
         * Registers only the login page. The order of the returned vector fixes the indexes used
         * as back stack names.
         */
        protected Vector<MenuActionItem> initActions(){
        	
        	Vector<MenuActionItem> pages = new Vector<MenuActionItem>();
    		
    		pages.add(new MenuActionItem("LOGIN", true, false, "Accedi", R.drawable.ico_login, LoginFragment.class, null));
            
            return pages;
            
        }
        
        protected boolean isBLEcapable(){
        	return this.isBLEcapable;
        }
        
        public void showHelp(){

        	// Needs a page with a layout to have been shown already, because currentPage is read
        	// without a null check.
        	int helpImage = currentPage.helpImage();
        	String helpHtml = currentPage.helpHtml();
        	String title = currentPage.getMenuText();
        	HelpDialog helpDialog = new HelpDialog(this, title, helpHtml, helpImage);
            helpDialog.show();
    		
    	}
        
        public User getUser_2() {
			return user;
		}
        
        /**
         * When save is true, the user is written as JSON under USER so initPref restores it at the
         * next start. A null user stores null, which removes the key. In both cases the drawer is
         * rebuilt for the new login state.
         */
        public void setUser(User user, boolean save) {
			this.user = user;
			
			if(user != null){		

				Patient userPatient = new Patient();
				userPatient.setPaEmail(user.getUserinfo().getEmail());

				String sUser = HKApplication.getInstance().writeValueAsString(user);
				if(save)
					setPref("USER", sUser);
			}
			else{
				if(save)
					setPref("USER", null);
			}
			
			//Se utente null credo il menu' qui;
			syncMenu();
		}        

        public boolean isTablet(){
        	return isTablet;
        }
        
        public boolean isUserLoggedIn(){
        	
        	boolean logged = false;
        	
        	if(this.user != null)
        		logged = true;
        	
        	return logged;
        }
        
        public void setPref(String key, String value){
            
        	SharedPreferences.Editor prefEditor = this.preferences.edit();
            prefEditor.putString(key, value);
            prefEditor.apply();
  	 	
    	}
        
    	public String getPref(String key){
        	
    		// A missing key reads as an empty string rather than null.
    		return preferences.getString(key, "");
            
    	}
    	
    	public void removePref(String key){
        	        	
            SharedPreferences.Editor prefEditor = this.preferences.edit();
            prefEditor.remove(key);
            prefEditor.apply();
    	}

        /**
         * Logged out, the drawer lists pages that are public and not reserved; logged in, it lists
         * only reserved pages. A new adapter is set on each call.
         */
        public void syncMenu(){
        	
        	MenuActionItem p;
        	
        	this.menu = new Vector<MenuActionItem>();
            
            for(int i = 0; i < pages.size(); i++){
            	
            	p = pages.elementAt(i);
            
            	if(user == null){
            		if(p.isPublic() && !p.isReserved()){
            			this.menu.add(p);
            		}
            	}
            	else{
            		if(p.isReserved()){
            			this.menu.add(p);
            		}
            	}
            }
            
    		mDrawerList.setAdapter(new NavMenuAdapter(getBaseContext(), R.layout.list_item_menu, this.menu));
        	
        }
        
    	/**
    	 * An empty or missing USER value leaves user null; otherwise the stored JSON is read back
    	 * into a User.
    	 */
    	private void initPref(){
    		
    		SharedPreferences prefs = this.preferences;
    	    SharedPreferences.Editor editor = prefs.edit();
    	    
            boolean prefModified = false;
    	    String sUser = "";
    	    
        	sUser = prefs.getString("USER", "");
            
        	
            if(sUser.length() > 0){
        	    this.user = (User) HKApplication.getInstance().readJsonValue(sUser, User.class);
            }
            
            
            if (prefModified) 
                editor.commit();
            
    	}
    	
		public int getScreenWidth() {
			return screenWidth;
		}
		
		public int getScreenHeight() {
			return screenHeight;
		}
        
		/**
		 * Returns null and logs a warning when the key is absent.
		 */
		public Object get(String key){
			
			Object value = null;
			
			if(global.containsKey(key)){
				value = global.get(key);
			}else
				Utility.writeLog(Log.WARN, this.getClass().getSimpleName(), "Parametro globale non disponibile: " + key);

			return value;
		}
		
		/**
		 * Hashtable rejects null keys and values, so a null value throws. The live map is
		 * returned, not a copy.
		 */
		public Hashtable<String, Object> set(String key, Object value){
						
			this.global.put(key, value);
			
			Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "Registrato parametro globale: " + key + " = " + value);
			
			return global;
		}

		public void remove(String key){
			
			global.remove(key);
			
			Utility.writeLog(Log.INFO, this.getClass().getSimpleName(), "Parametro globale eliminato: " + key);
		}
}
