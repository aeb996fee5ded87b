/*
 * Runs the event app's main screen: a DrawerLayout whose left pane lists components and whose
 * content area shows the chosen component's fragment, or a default background when none is chosen.
 * A drawer pick goes through onComponentLoadFromDrawer, which shifts the current component to
 * previous and clears old fragments. If the drawer is open, loading waits for onDrawerClosed;
 * handleQMComponentMenuSelect then shows a login warning, starts a separate activity, or builds
 * the mapped QMFragment by reflection. Back presses close the drawer, return to the default
 * component, or leave the app. The current and previous components and the background flag survive
 * recreation through onSaveInstanceState, and an application-XML broadcast causes a reparse and
 * drawer rebind at the next onStart.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.login.LoginForComponentWarningFragment;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.conference.start.event.MainDrawerStatusEvent;
import com.dralatix.generic.pattern.observer.ObserverMessageKeys;
import com.dralatix.multievent.pharma2014.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentKeys;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.configuration.QMSnapApp;
import com.dralatix.quickstart.configuration.QMSnapEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.MySnapEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.quickstart.service.DownloadReceiverHelper;
import com.dralatix.tools.bus.QPOttoBus;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BackgroundMessageUpdater;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Constructor;
import java.util.HashSet;
import java.util.Set;

/**
 * Implements both listener interfaces so that drawer-list clicks and the login warning fragment's
 * login requests call back into this activity.
 */
public class MainDrawerActivity extends QMActionBarFragmentActivity implements LoginForComponentWarningFragment.LoginPromptFragmentListener , MainEventComponentListingFragment.MainEventComponentListingListener {

    /**
     * Passed to notifyObservers together with the selected component's index, boxed as an Integer,
     * each time a fragment-based component is shown.
     */
    public final static int MSG_MAIN_DRAWER_ITEM_SELECTED = 99; // Item should be an int<COMPONENT_INDEX>.
    /**
     * Started in setupBackgroundUpdates, started again after a successful login, and stopped in
     * onDestroy.
     */
    protected BackgroundMessageUpdater mMessageUpdater;
    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    /**
     * Non-null exactly while the receiver is registered. onStart registers only when it is null,
     * and onStop unregisters and clears it, so it serves as a registration flag rather than an
     * intent to send.
     */
    protected Intent mAppXMLDownloadRegisteredReceiverIntent;
    private IntentFilter mAppXMLUpdateFilter;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View mDrawerLinearLayout;
    private View mContentView;
    private ImageView mMainLogoIV;
    /**
     * A null value means the main background is shown instead of a component;
     * mComponentShowingPrevious is the fallback used when launching a component returns true.
     */
    private QMComponent mComponentShowingCurrent = null;
    private QMComponent mComponentShowingPrevious = null;
    /**
     * Set when a drawer selection is made with the drawer open; onDrawerClosed consumes it and
     * loads mComponentShowingCurrent.
     */
    private boolean isRequestChangeToFragments = false;
    /**
     * True while showMainBackground's default image is set; the next fragment-based component
     * clears it, hides the logo and resets the background.
     */
    private boolean isBackgroundSetToMainDefault = false;
    /**
     * Set by the broadcast receiver and consumed in onStart, which reparses the application XML
     * and rebinds the drawer.
     */
    private boolean mShouldRefreshAppXML = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);

        // The database update service starts only when the launching intent's "activityArgument"
        // extra is false or absent.
        if(!getIntent().getExtras().getBoolean("activityArgument", false)){
            Intent databaseUpdateService = new Intent(this, DatabaseUpdateService.class);
            startService(databaseUpdateService);
        }

        // Components are restored by name; a missing or empty name leaves the field null.
        if(savedInstanceState!=null){
            //states of fragments 
            String currentComponentName = savedInstanceState.getString("mainEventCurrentComponentShowingName");
            if (!TextUtils.isEmpty(currentComponentName)) {
                mComponentShowingCurrent = QMComponent.getComponentByName(currentComponentName);
            }
            String previousComponentName = savedInstanceState.getString("mainEventPreviousComponentShowingName");
            if (!TextUtils.isEmpty(previousComponentName)) {
                mComponentShowingPrevious = QMComponent.getComponentByName(previousComponentName);
            }
            isBackgroundSetToMainDefault = savedInstanceState.getBoolean("mainEventIsBackgroundSetForMainDefault", false);
        }
        // With no saved component, the main container's default is used; this may still be null,
        // in which case bindContents shows the background.
        if(mComponentShowingCurrent==null){
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        }

        // Order matters: setupActivity finds the views that bindContents and bindDrawerMenu use,
        // and setupBackgroundUpdates creates the receiver and filter that onStart registers.
        setupActivity();
        setupBackgroundUpdates();
        bindContents();
        styleViews();
    }

    /**
     * Answers true so the base class requests the action bar's determinate progress bar.
     */
    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
    	return true;
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    	//Check if the user changed the locale
    	if(mShouldRefreshAppXML
    			|| QMSharedPreferenceUtility.getBooleanSharedPreferences(this, "applicationHasChangedLocale", false)){
    		QMGlobalsXMLParser.parseSnapEventApplicationXML(MainDrawerActivity.this);
    		QMSharedPreferenceUtility.putBooleanSharedPreferences(this, "applicationHasChangedLocale", false);
    		mShouldRefreshAppXML = false;
            bindDrawerMenu();
    	}
        // Registers once per start; onStop undoes this.
        if (mAppXMLDownloadRegisteredReceiverIntent == null) {
            DownloadReceiverHelper.registerReceiver(this, mAppXMLDownloadBroadcastReceiver, mAppXMLUpdateFilter);
            // The intent is never sent; its presence only records that the receiver is registered.
            mAppXMLDownloadRegisteredReceiverIntent = new Intent(mAppXMLUpdateFilter.getAction(0));
        }
        
    	// Paired with the unregister call in onStop so bus events reach this activity only while
    	// it is started.
    	QPOttoBus.getInstance().register(this);
    }

    @Override
    protected void setupActivity(){
    	super.setupActivity();
        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout);
        mDrawerLinearLayout = findViewById(R.id.leftDrawerLayout);
        mContentView = findViewById(R.id.content);  
        mMainLogoIV = (ImageView)findViewById(R.id.mainLogoImageView);
        
        ActionBar ab = getSupportActionBar();
        // The home affordance is enabled only for a showing action bar; home clicks then toggle
        // the drawer in onOptionsItemSelected.
        if(ab != null && ab.isShowing()){
        	ab.setDisplayHomeAsUpEnabled(true);
        }
    }
    
    private void setupBackgroundUpdates() {
        mMessageUpdater = new BackgroundMessageUpdater(this);
        // Polling for messages starts immediately, before the first onStart.
        mMessageUpdater.startMessageUpdate();
        mAppXMLUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.xmlUpdated");
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Checks for the filter's single action and only sets the flag, leaving the
                // reparse to the next onStart.
                if (intent.getAction().equals("com.dralatix.quickstart.database.xmlUpdated")) {
                	mShouldRefreshAppXML = true;
                }
            }
        };
    }

    @Override
    protected void bindContents() {
    	
    	bindDrawerMenu();

    	// With no component to show, the default background image is displayed instead.
    	if(mComponentShowingCurrent!=null){
        	handleQMComponentMenuSelect(mComponentShowingCurrent);
    	}else{
    		showMainBackground();
    	}
    	
    
    }

	@Override
	protected void styleViews() {
		
	}
	
	private void bindDrawerMenu(){
        // A configured left container gets its own container fragment; otherwise the default
        // listing fragment is used, and its clicks arrive in onComponentListingItemClicked.
        QMHomeScreenContainer leftContainer = QMHomeScreenContainer.getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left);
        
        if(leftContainer!=null){
        	//DRAWER CONTAINER
        	MainEventDrawerContainerFragment drawerContainerFrag = MainEventDrawerContainerFragment.newInstance(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left);
        	getSupportFragmentManager().beginTransaction().replace(R.id.leftDrawerContent, drawerContainerFrag).commit();
		}else{
			//DRAWER DEFAULT
			MainEventComponentListingFragment componentListingFrag = new MainEventComponentListingFragment();
        	getSupportFragmentManager().beginTransaction().replace(R.id.leftDrawerContent, componentListingFrag).commit();
		}
        
        // set a custom shadow that overlays the main content when the drawer
        // opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        // ActionBarDrawerToggle ties together the the proper interactions
        // between the sliding drawer and the action bar app icon
        mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
        mDrawerLayout, /* DrawerLayout object */
        R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
        R.string.BUTTON_OK, /* "open drawer" description for accessibility */
        R.string.BUTTON_CANCEL /* "close drawer" description for accessibility */
        ) {
            public void onDrawerClosed(View view) {
                // Consumes a selection that onComponentLoadFromDrawer deferred, so the fragment is
                // loaded only after the drawer has finished closing.
                if(isRequestChangeToFragments){
                    isRequestChangeToFragments = false;
                    handleQMComponentMenuSelect(mComponentShowingCurrent);
                }else{
                    // With no deferred selection, the title returns to the current component's
                    // title, or to the app short name when nothing is shown.
                    if(mComponentShowingCurrent!=null){
                        setTitle(mComponentShowingCurrent.getTitle());
                        handleActionBarCustomView(false);
                    }else{
                        setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);
                    }
                	//Override the custom view if needed
                }
                /* clear the options menu so that there isn't any directly after drawer closes */
                supportInvalidateOptionsMenu();
                // Bus subscribers receive true when the drawer closes and false when it opens.
                QPOttoBus.getInstance().post(new MainDrawerStatusEvent(true));
            }
            public void onDrawerOpened(View drawerView) {
                supportInvalidateOptionsMenu();
                /* We don't want to show a title in the actionbar when the drawer is open*/ 
                setTitle("");
                // Hides the custom action bar view while the drawer is open.
                handleActionBarCustomView(true);
                QPOttoBus.getInstance().post(new MainDrawerStatusEvent(false));
            
            }
            
            
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    
	}
	/**
	 * Acts only when the action bar has a custom view. Only the "ActivityFeed" component shows it,
	 * and only while the drawer is closed; the title is cleared so the view is visible. For every
	 * other component the view is hidden.
	 */
	private void handleActionBarCustomView(boolean isDrawerOpen){
		ActionBar ab = getSupportActionBar();
		View customView = ab.getCustomView();
		if(customView!=null){
			if(mComponentShowingCurrent!=null && "ActivityFeed".equals(mComponentShowingCurrent.getName())){
				ab.setDisplayShowCustomEnabled(true);
				customView.setVisibility(isDrawerOpen?View.GONE:View.VISIBLE);
				setTitle(""); // clear title so as to display view
			}else{
				ab.setDisplayShowCustomEnabled(false);
				customView.setVisibility(View.GONE);
			}
			
		}
	}
	/*
	 * 
     * 
     ******** On Event Triggered Callbacks ********
	 * 
	 * */
    
    
    
    @Override
    public void onComponentListingItemClicked(Object obj, int position) {
    	// Accepts a DrawerItem wrapping a component or a QMComponent directly; a DrawerItem
    	// without a component and any other type are ignored.
    	if(obj instanceof DrawerItem){
    		DrawerItem drawerItem = (DrawerItem)obj;
            QMComponent qmComponent = drawerItem.getQMComponent();
            if(qmComponent!=null){
                onComponentLoadFromDrawer(qmComponent);
            }
    	}else if(obj instanceof QMComponent){
            QMComponent qmComponent = (QMComponent)obj;
            	onComponentLoadFromDrawer(qmComponent);
        } 
    }
    
    private void onComponentLoadFromDrawer(QMComponent qmComponent){
        /* Prevents a flicker when drawer is open and selected component matches current component, instead drawer closes*/
        //TO-DO check id for null and return
        if(mComponentShowingPrevious != null && mComponentShowingCurrent.getId().equals(qmComponent.getId())){
            mDrawerLayout.closeDrawers();
        }else{

            // The outgoing component becomes the previous one, which serves later as the fallback
            // and as the source of hidden fragments to clean up.
            mComponentShowingPrevious = mComponentShowingCurrent;
            mComponentShowingCurrent = qmComponent;
            
            QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(mComponentShowingCurrent);

            // Old fragments are removed only when the new component maps to a fragment; components
            // without a mapping start activities and leave the content in place.
            if(compFrag!=null){
                cleanupHiddenFragments(mComponentShowingPrevious);
                fadeCurrentFragment();
            }
            
            // With the drawer open, loading is deferred to onDrawerClosed so the fragment swap
            // happens after the close animation.
            if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
                isRequestChangeToFragments = true;//need to process for main
                mDrawerLayout.closeDrawers();
            } else {
                handleQMComponentMenuSelect(qmComponent);
            }
        }
    }
    
    private void fadeCurrentFragment(){
        // Removes the content fragment without an animation; the replacement fragment is added
        // later with a fade.
        if(getSupportFragmentManager().findFragmentById(R.id.content)!=null){
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content)).commit();
        }
    }
    /**
     * Removes the fragments that the component's mapping lists as invisible. They are looked up by
     * tag, their class's simple name; one that is not there is skipped.
     */
    private void cleanupHiddenFragments(QMComponent comp){
    	if (comp != null) {
            QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(comp);
            if (compFrag != null) {
               Class[] invisibleFragments = compFrag.getFragmentClassInvisible();
               if (invisibleFragments != null && invisibleFragments.length > 0) {
                   FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                   for (Class invisibleFragmentClass : invisibleFragments) {
                       // Fragments are looked up by tag, which is their class's simple name.
                       Fragment frag = getSupportFragmentManager().findFragmentByTag(invisibleFragmentClass.getSimpleName());
                       if (frag != null) {
                           transaction.remove(frag);
                       }
                   }
                   
                   // All removals share one transaction, which is committed even when no fragment
                   // was found.
                   transaction.commit();
               }
            }
    	}
    	
    }
    
    private void handleQMComponentMenuSelect(QMComponent comp) {
    	
    	// A null mapping means the component is not fragment-based and is launched as an activity.
    	QMComponentKeys.COMP_FRAG_MAP compFrag = QMComponentKeys.COMP_FRAG_MAP.getComponentFragment(comp);
    	
    	Bundle bundle = comp.getComponentArgumentAndExtrasBundle();

    	
        // Login-required components always get the warning fragment. The first time the User flag
        // is unset, the flag is set and the login screen also starts immediately.
        if(QMComponent.isLoginRequired(comp.getName())){
        	
        	if(User.getUserHasSeenComponentLoginWarningOnMainMenu()){
        		showLoginWarningForComponent(comp);
        	}else{
        		User.setUserHasSeenComponentLoginWarningOnMainMenu(true);
        		showLoginWarningForComponent(comp);
        		performLogin(comp.getComponentIndex());
        	}
        	
        }else{
            if(compFrag==null){
            	//TODO: complete this switch properly (add more IF statements) for components that launch from main menu 
            	setTitle(comp.getTitle());
            	// launchComponent returns true when it started an activity or the login screen. In
            	// that case current reverts to previous, and previous, if any, is shown again.
            	if(launchComponent(comp)){
                    //ERROR in fragment lookup table
                    mComponentShowingCurrent = mComponentShowingPrevious;
                    
                    if(mComponentShowingPrevious!=null){
                        //FALLBACK to previous fragment to avoid infinite loop
                        handleQMComponentMenuSelect(mComponentShowingPrevious);
                    }
            	}else{
                	// launchComponent returns false for a negative index or an unknown class name.
                	ActivityUtility.showShortToastMessage(this, "Currently unsupported");
            	}
                
                
            }else{
            	
            	// Hides the custom action bar view unless the component is "ActivityFeed".
            	handleActionBarCustomView(false);

            	
            	
        		// The default background is replaced only once, on the first fragment shown after
        		// showMainBackground.
        		if(isBackgroundSetToMainDefault){
        			//updates background so another does not need to continue to be loaded
        			isBackgroundSetToMainDefault = false;
        			TextUtility.setViewVisibility(mMainLogoIV, View.GONE);
             		setBackground();
        		}
            	
				// The fragment reads the component's index and name from these arguments.
				bundle.putInt("component_index", comp.getComponentIndex());
				bundle.putString("component_name", comp.getName());

                // Observers learn of the selection before the fragment is built.
                notifyObservers(MSG_MAIN_DRAWER_ITEM_SELECTED, Integer.valueOf(comp.getComponentIndex()));
            	/*
            	 * APPLIES FOR ALL COMPONENTS BUT CONSIDERED SPECIAL BASED ON UI IMPLEMENTATION
            	 * 
            	 * */
    			if(!compFrag.hasTabs()){
    				/*
    				 * SIMPLE 
    				 * 
    				 * This handles basic and/or simple form of implementations (no tabs, no nested fragments) which EXTENDS QMFragment
    				 * 
    				 * 
    				 * */
    	            try {
						resetActionBarTitle();
						// Requires a public no-argument constructor. Any failure, such as a
						// missing constructor or a class that is not a QMFragment, is caught and
						// reported with a toast.
						Constructor fragmentDefaultConstructor = compFrag.getFragmentClass().getConstructor();
						QMFragment fragment = ((QMFragment)fragmentDefaultConstructor.newInstance());
						
				  		// The title is reset first; the fragment then decides whether the
				  		// component title should appear in the action bar.
				  		if (fragment.setTitleInActionBar()) {
			            	setTitle(comp.getTitle());
					  	}
	    				fragment.setArguments(bundle);
	    				// The new fragment replaces whatever is in the content area with a fade-in
	    				// and fade-out.
	    				getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, fragment).commit();
	    				showFragmentContent();
	    				
					} catch (Exception e) {
						e.printStackTrace();
						ActivityUtility.showSmartToastMessage(this, "Could not instantiate and load " + compFrag.getFragmentClass());
					} 
    				
    			}
            	
            }
            
        
        }
    }
    /**
     * Returns null with no main container or a "none" container. A "component" container returns
     * its component, or the first visible component if it has none; any other container type
     * returns the first visible component.
     */
    private QMComponent getDefaultComponentToDisplayInMainContent() {
        QMHomeScreenContainer container = QMHomeScreenContainer.getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.main);
        /* Find the user settings for the component default */
        QMComponent componentToLoad;
        if(container == null){
            componentToLoad = null;
        }else if(container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component)){
            { 
                componentToLoad = container.getQMComponent();
                if (componentToLoad == null) {
                    componentToLoad = QMComponent.getComponentFirstVisible();
                }
            }
        }else if(container.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.none)){
            componentToLoad = null;
        }else{
            componentToLoad = QMComponent.getComponentFirstVisible();
        }

        return componentToLoad;
    }
    
	   /*
     * 
     * ********* COMPONENTS TO LAUNCH ACTIVITIES ***********
     * 
     */
    private boolean launchComponent(QMComponent comp){
    	// The result is false only for a negative component index or a class name that cannot be
    	// loaded. Starting the activity or redirecting to login both leave it true.
    	boolean success = true;

        boolean canLaunch = false;
        
        // Launch is allowed when the component needs no login or when the user is already logged
        // in.
        if(comp.isRequireLogin() && User.getUserLoggedIn()){
        	canLaunch = true;
        }else if(!comp.isRequireLogin()){
        	canLaunch = true;
        }
        
        if(!canLaunch){
            performLogin(comp.getComponentIndex());
        }else{
							int componentIndex = comp.getComponentIndex();
							if(componentIndex<0){
								success = false;
							}else{
								Class launchClass = null;
    	                        try {
    	                            // The activity class is resolved from the component's class
    	                            // name and started with the component index as its only extra.
    	                            launchClass = Class.forName(comp.getClassName());
    	                            Intent intent = new Intent(this, launchClass);
    	                            Bundle bundle = new Bundle();
    	                            bundle.putInt("component_index", componentIndex);
    	                            intent.putExtras(bundle);
    	                            startActivity(intent);
                                    
    	                        } catch (ClassNotFoundException e) {
    	                        	String className = comp.getClassName();
	                            ActivityUtility.showDebugMessage(this, "Class not found exception: " + className);
	                            success = false;
	                        }
								
								
							}
							

        } 
        return success;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            Bundle bundle = data.getExtras();

            // This is the request code that performLogin and showSettings use for the login
            // screen.
            if (requestCode == 10914) {
                // A login fetches the user's messages at once, not a poll interval later.
                mMessageUpdater.startMessageUpdate();
                
                // If a drawer position type is present, the matching drawer fragment is refreshed;
                // otherwise the component named by the returned index is opened.
                if (bundle != null && bundle.containsKey("component_index")) {
                    
                	String homeScreenPositionType = bundle.getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE);
                	if(!TextUtils.isEmpty(homeScreenPositionType)){
                		if(homeScreenPositionType.equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.left.name())){
                			// Posting to the main looper defers the work to a later pass of the
                			// message loop, after this result callback returns.
                			Handler handler= new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                	Fragment frag = getSupportFragmentManager().findFragmentById(R.id.leftDrawerContent);
                                	// Only a QMFragment in the left drawer is refreshed.
                                	if(frag instanceof QMFragment){
                                		((QMFragment)frag).refresh();
                                	}
                                }
                            });
                			
                		}else if(homeScreenPositionType.equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.right.name())){
                            Handler handler= new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                	//TO-DO refresh right drawer container
                                	
                                }
                            });
                		}
                	}else{
                		final int componentIndex = bundle.getInt("component_index");
                        // Looks up the component that asked for login, using the index that
                        // performLogin put in the login bundle.
                        final QMComponent comp = QMComponent.getComponentWithIndex(componentIndex);
                        
                        /* Once drawer is closed (if it is still open) then launch the component */
                        Handler handler= new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                handleQMComponentMenuSelect(comp);
                            }
                        });
                	}
                    
                }
            } else {
                // Other request codes are forwarded to observers, with the result extras when present.
                if (bundle != null) {
                    mObservable.notifyObservers(ObserverMessageKeys.OBSERVER_HANDLER_ON_ACTIVITY_RESULT_SUCCESS, bundle);
                } else {
                    mObservable.notifyObservers(ObserverMessageKeys.OBSERVER_HANDLER_ON_ACTIVITY_RESULT_SUCCESS);
                }
            }
        }
    }
    
    /*
     * 
     * *********** Onbackawareness ******************
     * 
     * 
     * */
    
    private boolean isMainContentFragentTheDefaultFragment(){
    	// The result is true when both the default and current components are null, or when both
    	// exist and share a component index. For example, a default index of 3 and a current index
    	// of 5 give false.
    	boolean result = true;
        QMComponent defaultComponent = getDefaultComponentToDisplayInMainContent();
        if(defaultComponent!=null){
        	if(mComponentShowingCurrent==null || mComponentShowingCurrent.getComponentIndex()!=defaultComponent.getComponentIndex()){
        		result = false;
        	}
        }else if(mComponentShowingCurrent!=null){
        	result = false;
        }
    	return result;
    }
    
    private void resetToDefaultFragment(){
        // Previous is cleared, so the default component has no fallback behind it.
        mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        mComponentShowingPrevious = null;
    	
    	if(mComponentShowingCurrent==null){
    		showMainBackground();
    	}else{
    		handleQMComponentMenuSelect(mComponentShowingCurrent);
    		// Rebuilds the options menu for the restored component.
    		supportInvalidateOptionsMenu();
    	}
    }
    private void onBackAction(){

	     // Back first closes an open drawer, then leaves the app from the default content, and
	     // otherwise returns to the default content.
	     if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
            	mDrawerLayout.closeDrawer(mDrawerLinearLayout);
     	 } else if(isMainContentFragentTheDefaultFragment()){
    		   // With QMSnapApp enabled, the snap app is reset and the activity finishes;
    		   // otherwise the task moves to the background and the activity stays alive.
    		   if(QMSnapApp.isEnabled()){
    			   QMSnapApp.reset();
    			   finish();
    		   }else{
                    moveTaskToBack(true); 
    		   	
    		   }
    	 }else{
    		//load default main content fragment
    		resetToDefaultFragment();
        }
        
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = true;
        // Only the first back event is handled; repeated back events and other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	onBackAction();
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
        	ActivityUtility.showDebugMessage(this, "Search clicked");
             launchSearchView();
        } else{
        	handled = false;
        }
        return handled;
    }
    
    private void performUpdate() {

        // Without a connection, only a toast is shown; otherwise a forced update runs with the
        // currently selected locale.
        if (!Globals.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {
            BackgroundDatabaseUpdateReminder updateObserver = BackgroundDatabaseUpdateReminder.getInstance(null);
            updateObserver.forceUpdate("", "", MySnapEvent.getCurrentSnapEventSelectedLocale(), false);
        }
    }


	 /*
     *******************************************************
     * MENU STUFF
     *******************************************************
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	boolean result;
        // If the nav drawer is open, hide action items related to the content
        // view
        boolean isDrawerOpen = mDrawerLayout.isDrawerOpen(mDrawerLinearLayout);
        // The main menu is inflated only while the drawer is open; otherwise the base class builds
        // the menu.
        if(isDrawerOpen){
        	MenuInflater inflater = getMenuInflater();
        	inflater.inflate(R.menu.main_menu, menu);
        	result = true;
        }else{
        	result = super.onCreateOptionsMenu(menu);
        }
        return result;
        
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	boolean result = false;
        // If the nav drawer is open, hide action items related to the content
        // view
        boolean isDrawerOpen = mDrawerLayout.isDrawerOpen(mDrawerLinearLayout);

        if(isDrawerOpen){
        	// While the drawer is open, only these four items stay visible. Snap home is then
        	// removed if QMSnapApp is disabled, and settings is removed for a logged-out user.
        	Set<Integer> setOfMenuItemsToKeep = new HashSet<Integer>();
			setOfMenuItemsToKeep.add(R.id.main_about);
			setOfMenuItemsToKeep.add(R.id.main_update);
			setOfMenuItemsToKeep.add(R.id.snap_home);
			setOfMenuItemsToKeep.add(R.id.settings);
       	
			for(int i=0; i<menu.size(); i++){
				MenuItem item = menu.getItem(i);
				if(!setOfMenuItemsToKeep.contains(item.getItemId())){
					item.setVisible(false);
				}
        	}
			if(!QMSnapApp.isEnabled()){
				menu.removeItem(R.id.snap_home);
			}
			if(!User.getUserLoggedIn()){
				menu.removeItem(R.id.settings);
			}
			updateOptionsMenuTitle(menu);
			
    		result = true;
        }else{
    		updateOptionsMenuTitle(menu);
        }
        
        // As Android's menu API defines, returning false keeps the menu from being displayed, so
        // items appear only while the drawer is open.
        return result;
        
    }
    
    //Check is some options is missing from the future like webviewfragment
    //if so it shows the search icon for no reason
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	boolean result = true;
        /*
         * The action bar home/up action opens or closes the drawer.
         */
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button toggles the drawer.
                if (mDrawerLayout.isDrawerOpen(mDrawerLinearLayout)) {
                    mDrawerLayout.closeDrawer(mDrawerLinearLayout);
                } else {
                    mDrawerLayout.openDrawer(mDrawerLinearLayout);
                }
                break;
            case R.id.search:
            	// Returns false so that search is not consumed here.
            	result = false;
                break;
            case R.id.snap_home:
                Bundle data = new Bundle();
                // Opens ApplicationStart as a details activity and resets the snap app.
                launchDetailsActivity(data, ApplicationStart.class.getSimpleName());
		      	QMSnapApp.reset();
              break;
             case R.id.main_update:
            	performUpdate();
            	break;
             case R.id.settings:
                showSettings();
                break;
            case R.id.main_about:
                showInfo();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }
    
    private void showSettings() {

        // Logged-in users go straight to settings, as do logged-out users when neither global
        // login nor settings is enabled. Otherwise login opens first with the launchSetting flag
        // set.
        if (User.getUserLoggedIn()) {
            launchDetailsActivity(new Bundle(), "Settings");
        } else {
            if (!QMSnapEvent.isGlobalLogin() && !QMSnapEvent.isSettingsEnabled()) {
                launchDetailsActivity(new Bundle(), "Settings");
            } else {
                Bundle data = new Bundle();
                data.putBoolean("com.dralatix.applicationstart.launchSetting", true);
                launchDetailsActivityForResult(this, data, "LoginDetails", 10914);
            }
        }
    }

    private void showLoginWarningForComponent(QMComponent comp) {
		// The warning replaces the content with a fade, and the content view is made visible.
		LoginForComponentWarningFragment frag = LoginForComponentWarningFragment.newInstance(comp);
    	getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, frag).commit();
    	showFragmentContent();
    }
    @Override
	public void requestLoginForComponent(QMComponent comp, Bundle extras) {
		// Called by the warning fragment; its extras are passed on to the login bundle.
		performLogin(comp.getComponentIndex(), extras);
	}
	
	private void performLogin(int componentIndex, Bundle extras){
    	Bundle args = ApplicationStart.getShowLoginIntentBundle(componentIndex);
    	if(extras!=null){
    		// Keys from extras overwrite matching keys in the login bundle.
    		args.putAll(extras);
    	}
    	launchDetailsActivityForResult(this, args, "LoginDetails", 10914);
        
    }

    private void performLogin(int componentIndex){
    	performLogin(componentIndex, null);

    }
	
    
    /**
     * Show the info page that was set from the CMS.
     */
    private void showInfo() {
    	// The component's "infoHtml" extra takes priority, with a literal of the same key as
    	// fallback; nothing opens if both are empty.
    	String infoHtml = qComponent.getExtraWithKey("infoHtml");

        if(TextUtils.isEmpty(infoHtml)){
        	infoHtml = Literal.getLiteralStringByKey("infoHtml");
            
        }
        
        if (!TextUtils.isEmpty(infoHtml)) {
            
            String versionName = getTemplateVersion();
            // Appends a version paragraph, for example "<p>Version: 2.1_14 (T)</p>".
            infoHtml = infoHtml.concat("<p>Version: ").concat(versionName).concat("</p>");
            
            if(!TextUtils.isEmpty(infoHtml)){
            	// Opens the HTML in a web details activity titled with the localized "About" label
            	// on a white background.
            	Bundle bundle = QMWebActivity.setBundleForQMWebActivity(false, false, false, false, L.getString(L.LABEL_ABOUT, "About"), null, infoHtml);
                bundle.putInt("activity_backgroundColor", Color.WHITE);
                launchDetailsActivity(bundle, "WebView");
    		}
		}
    }
    private String getTemplateVersion(){
    	String versionString = "";
    	try{
    		String templateVersion = getString(R.string.TemplateVersion);
    		int build = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
    		String version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
    		
    		// The format is versionName_versionCode (template). For example, a versionName of
    		// "2.1", a versionCode of 14 and a template of "T" give "2.1_14 (T)". On an exception
    		// the result stays empty.
    		versionString = version + "_" + build + " (" + templateVersion + ")";
    	}catch(Exception e){
    		Log.d(ActivityUtility.getObjectTag(this), e.getMessage());
    	}
    	return versionString;
    }
    
    /*
     * 
     * ************* QM lifecycle ********************
     * 
     * */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if(mComponentShowingCurrent!=null){
            // These keys match the ones that onCreate reads back; null components are left out, so
            // they restore as null.
            outState.putString("mainEventCurrentComponentShowingName", mComponentShowingCurrent.getName());
        }
        
        if(mComponentShowingPrevious!=null){
            outState.putString("mainEventPreviousComponentShowingName", mComponentShowingPrevious.getName());
        }
        
        outState.putBoolean("mainEventIsBackgroundSetForMainDefault", isBackgroundSetToMainDefault);
        
    }
	 
	@Override
	protected void onStop() {
		super.onStop();
		// Unregisters only if onStart registered, then clears the marker so the next onStart
		// registers again.
		if (mAppXMLDownloadRegisteredReceiverIntent != null) {
            unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
            mAppXMLDownloadRegisteredReceiverIntent = null;
        }
		QPOttoBus.getInstance().unregister(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        if (mMessageUpdater != null) {
            // Stops message polling.
            mMessageUpdater.stopMessageUpdate();
        }
	}
 

	
    private void showFragmentContent(){
    	// Makes the content area visible after a fragment is placed in it.
    	TextUtility.setViewVisibility(mContentView, View.VISIBLE);
    }

    private void showMainBackground(){
    	// Shows the app short name, removes any content fragment, and sets the "image_main_bg"
    	// drawable, falling back to the default background, before flagging that the default is
    	// set.
    	setTitle(QMSnapEvent.APPLICATION.APP_SHORT_NAME);
    	Fragment mainContentFrag = getSupportFragmentManager().findFragmentById(R.id.content);
		if(mainContentFrag!=null){
			getSupportFragmentManager().beginTransaction().remove(mainContentFrag).commit();
		}
		Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(this, "image_main_bg", R.drawable.bg_views_default);
        setBackground(mainImageBackgroundDrawable);
        isBackgroundSetToMainDefault = true;
    	
    }

    
}
