/*
 * Holds the string constants that this code uses as keys and type names, grouped into nested
 * interfaces by feature, plus two lookups built on them. COMP_FRAG_MAP turns a QMComponent's
 * display name into the fragment class that shows it. When the name matches no constant, it falls
 * back to the web-view fragment if the component's bundle carries a URL.
 * getMainEventQMComponentKey chooses between the two main-event home keys in DetailsType. It reads
 * a developer shared-preference flag first and then the type of the main home-screen container.
 * Neither lookup keeps any state of its own between calls.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.utility.QMSharedPreferenceUtility;

public class QMComponentKeys {

    /**
     * Type names are matched by their string value, not by the field name. START_TYPE and
     * APPLICATION_START hold the same string, so any comparison by value treats them as one type.
     */
    public static interface DetailsType{

        public final static String START_TYPE = "ApplicationStart";
        public final static String APPLICATION_START = "ApplicationStart";
        public final static String NESTED_TYPE = "Nested";
        public final static String SPLASH_TYPE = "SplashDetails";
        public final static String INTERACTIVE_MAP_TYPE = "InteractiveMapDetails";
        public final static String EVENTS_LISTING = "Events";
        public final static String EVENT_TYPE = "EventDetails";
        public final static String ATTENDEE_TYPE = "AttendeeDetails";
        public final static String SETTING_TYPE = "Settings";
        public final static String SETTING_DEVELOPER_TYPE = "SettingsDeveloper";
        public final static String VIDEO_TYPE = "VideoDetails";
        public final static String ANNOUNCEMENT_TYPE = "AnnouncementDetails";
        public final static String DOCUMENT_TYPE = "DocumentDetails";
        /**
         * MAIN_EVENT_HOME_TYPE and MAIN_EVENT_HOME_DRAWER_TYPE are the only two results
         * getMainEventQMComponentKey can return.
         */
        public final static String MAIN_EVENT_HOME_TYPE = "Home";
        public final static String EXHIBITOR_TYPE = "ExhibitorDetails";
        public final static String SPEAKER_TYPE = "SpeakerDetails";
        public final static String SURVEY_TYPE = "SurveyDetails";
        public final static String ARTICLE_TYPE = "ArticleDetails";
        public final static String INFOBOOTHS_TYPE = "InfoBoothDetails";
        public final static String SPEAKOUT_POST_TYPE = "SpeakOutPost";
        public final static String SPONSOR_TYPE = "SponsorDetails";
        public final static String VENUE_TYPE = "VenueDetails";
        /**
         * Unlike the other values, this one contains a space, so it matches only a name written
         * with that space.
         */
        public final static String MYNOTES_LISTING_TYPE = "My Notes";
        public final static String MYNOTE_EDIT_TYPE = "MyNoteEditDetails";
        public final static String MYNOTE_TYPE = "MyNoteDetails";
        public final static String PHOTO_UPLOAD_TYPE = "PhotoUploadDetails";
        public final static String TWITTER_HASH_TAGS_TYPE = "TwitterHashTagsDetails";
        public final static String THUMBNAILS_TYPE = "ThumbnailsDetails";
        public final static String SOCIAL_TYPE = "SocialDetails";
        public final static String FORGET_PASSWORD_TYPE = "ForgetPasswordDetails";
        public final static String TWITTER_POST_TYPE = "TwitterPostDetails";
        public final static String DOCUMENT_VIEWER_TYPE = "DocumentViewer";
        public final static String GALLERY_TYPE = "GalleryDetails";
        public final static String TRACK_TYPE = "TracksDetails";
        public final static String UNIVERSAL_SEARCH_TYPE = "UniversalSearch";
        public final static String EVENT_SEARCH_TYPE = "EventSearch";
        public final static String ATTENDEE_SEARCH_TYPE = "AttendeeSearch";
        public final static String EXHIBITOR_SEARCH_TYPE = "ExhibitorSearch";
        public final static String EXHIBITOR_LANDMARK_SEARCH_TYPE = "ExhibitorLandmarkSearch";
        public final static String SPEAKER_SEARCH_TYPE = "SpeakerSearch";
        public final static String ANNOUNCEMENT_SEARCH_TYPE = "AnnouncementSearch";
        public final static String DOCUMENT_SEARCH_TYPE = "DocumentSearch";
        public final static String SPONSOR_SEARCH_TYPE = "SponsorSearch";
        public final static String MESSAGE_SEARCH_TYPE = "MessageSearch";
        public final static String QUESTION_AND_ANSWER_SEARCH_TYPE = "QuestionAndAnswerSearch";
        public final static String LOGIN_TYPE = "LoginDetails";
        public final static String PIN_CODE_TYPE = "PINCode";
        public final static String WEB_VIEW_TYPE = "WebView";
        public final static String TWITTER_LOGIN_TYPE = "TwitterLogin";
        public final static String MESSAGE_BOX_TYPE = "MessageBox";
        public final static String MESSAGE_DETAILS_TYPE = "MessageDetails";
        public final static String MESSAGE_COMPOSE_TYPE = "MessageComposeView";
        public final static String QR_CODE_TYPE = "QRCode";
        public final static String SNAP_APP_HOME_TYPE = "SnapApp";
        public final static String FACETIME_RESPONSE_DETAILS_TYPE = "FaceTimeResponseDetails";
        public final static String FACETIME_DETAILS_TYPE = "FaceTimeDetails";
        public final static String FACETIME_PROFILE = "FacetimeProfile";
        public final static String QUESTION_AND_ANSWER_TYPE = "QuestionAndAnswerListing";
        public final static String QUESTION_AND_ANSWER_DETAILS_TYPE = "QuestionAndAnswerDetails";
        public final static String FACETIME_NEW = "FaceTimeNew";
        public final static String QUICK_MEETING_NEW = "QuickMeetingNew";
        public final static String QUICK_MEETING_RESPONSE_DETAILS_TYPE = "QuickMeetingResponseDetails";
        public final static String QUICK_MEETING_DETAILS_TYPE = "QuickMeetingDetails";
        public final static String ENCRYPT_DATABASE_TYPE = "EncryptDatabase";
        public final static String SNAP_SINGLE_EVENT_TYPE = "SnapSingleEvent";
        public final static String DATABASE_INFO_ACTIVITY = "DatabaseInfo";
        public final static String DATABASE_INFO_DETAIL_ACTIVITY = "DatabaseInfoDetails";
        public final static String MESSAGE_CONVERSATION_LISTING_TYPE = "MessageConversationListing";
        public static final String MAIN_EVENT_HOME_DRAWER_TYPE = "HomeDrawer";
        public static final String ATTENDEE_LIST_TYPE = "AttendeeListDetails";
        public final static String MYSCHEDULE_TYPE = "MyScheduleDetails";
        public final static String VENUE_MAP_TYPE = "VenueMapDetails";
    }

    public static interface GeneralKeys {
        public final static String TYPE_LISTING = "TypeListing";
        public final static String SHOW_DIALOG = "ShowDialog";
        public static final String LIST_WITH_HEADER = "ListWithHeaders";
        public static final String ASSET = "Asset";
    }

    public static interface TwitterKeys {
        public final static String TWITTER_TWEET_TAGS = "twitterTweetTags";
        public final static String TWITTER_HASHCODE = "twitterHashCode";
        public final static String TWITTER_CON_KEY = "twitterConKey";
        public final static String TWITTER_CON_SECRET = "twitterConSecret";	
    }

    public static interface WebKeys {
        public final static String ZOOMING = "Zooming";
        public final static String LAUNCH_IN_DEVICE_BROWSER = "LaunchDeviceBrowser";
        public final static String SHOW_NAVIGATION = "ShowNavigation";
        /**
         * getComponentFragment checks for this key in a component's bundle, and only when the
         * component name matches no enum constant; finding it there routes the component to the
         * WebView fragment.
         */
        public final static String WEB_URL = "url";
        public final static String LOAD_FROM_WEB = "LoadFromWeb";	
        public final static String VALUE = "value";	
    }

    public static interface TellAFriendKeys {	
        public final static String SHARE_BODY_STRING_KEY = "shareBodyStringKey";
        public final static String SHARE_SUBJECT_STRING_KEY = "shareSubjectStringKey";
        public final static String SHARE_ADDRESS_STRING_KEY = "shareAddressStringKey";

        public final static String SHARE_SUBJECT = "shareSubject";
        public final static String SHARE_BODY = "shareBody";
        public final static String SHARE_ADDRESS = "shareAddress";
    }

    public static interface ActivityKeys {
        public final static String ACTIVITY_TYPE = "ActivityType";
    }

    public static interface SnapKeys {
        public final static String LANGUAGES = "Languages";
    }

    public static interface SettingKeys {
        public final static String SETTING_KEY = "SettingKey";
    }

    public static interface GalleryKeys {
        public final static String SHOW_DISCLAIMER = "showDisclaimer";
    }

    public static interface MyFavouriteKeys {
        public final static String MY_FAVOURITE_TYPE = "FavouriteType";
    }

    public static interface ExhibitorKeys {	
        public static final String ARG_VENUE_HAS_INTERACTIVE_MAP = "HasInteractiveMap";
        public final static String SHOW_BOOTH_NUMBER = "ShowBoothNumber";
    }

    public static interface MessagingKeys {
        public final static String MESSAGE_COMPOSER = "MessageComposer";

        public final static String EMAIL_SUBJECT = "Subject";
        public final static String TO_EMAIL_ADDRESS = "To";

        public static final String ALLOW_MULTIPLE_RECIPIENT = "AllowMultipleRecipient";

        public static final String XML_MESSAGING_TYPE = "messagingType";
    }

    public static interface EventKeys {	
        public final static String EXPORT_NOTES = "ExportNotes";
        public final static String ADD_NOTES = "AddNotes";
        public final static String ADD_TO_MY_SCHEDULE = "AddToMySchedule";
        public final static String PLUS_TIME_INTERVAL = "PlusTimeInterval";	
    }

    public static interface AttendeeKeys {
        public final static String aSHOW_IMAGE = "ShowImage";
        public final static String vSORT_BY_FIRSTNAME = "First";
        public final static String vSORT_BY_LASTNAME = "Last";	
        public final static String aSORT = "SortBy";
    }

    /**
     * Maps component names to the fragment classes that display them. Each constant's name must
     * equal a component name with its spaces and hyphens removed, because the lookup goes through
     * valueOf. For example, "My Notes" becomes "MyNotes" and maps to MyNotesListFragment. Some
     * constants share one class: QuickMeetings and QuickMeeting share one, and MyDocuments,
     * MyExhibitors and MyAttendee share another. That class then has to tell these cases apart
     * itself. Every constant here passes hasTabs as false and gives no extra classes.
     */
    public static enum COMP_FRAG_MAP {

        ActivityFeed(com.dralatix.conference.activityFeed.ActivityFeedListFragment.class, false),
        Articles(com.dralatix.conference.article.ArticlesListFragment.class,false),
        Attendees(com.dralatix.conference.attendee.AttendeesListFragment.class,false),
        Community(com.dralatix.generic.GenericListFragment.class,false),
        Documents(com.dralatix.conference.document.DocumentsListFragment.class,false),
        Events(com.dralatix.conference.event.EventsViewPagerFragment.class,false),
        Exhibitors(com.dralatix.conference.exhibitor.ExhibitorsListFragment.class,false),
        Speakers(com.dralatix.conference.speaker.SpeakersListFragment.class, false),
        Gallery(com.dralatix.conference.gallery.GallerysListFragment.class, false),
        Venues(com.dralatix.conference.venue.VenuesListFragment.class, false),
        InfoBooths(com.dralatix.conference.infobooth.InfoBoothsListFragment.class, false),
        InteractiveMaps(com.dralatix.conference.map.details.InteractiveMapFragment.class, false),
        LeadGenerationforPharma(com.dralatix.conference.contactExchange.ContactExchangeFragment.class,false),
        ExhibitorCheckin(com.dralatix.conference.game.PinCodeFragment.class,false),
        GamificationforPharma(com.dralatix.conference.game.GamePagerFragment.class,false),
        FacetimeforPharma(com.dralatix.conference.facetime.FaceTimePagerFragment.class,false),
        Messaging(com.dralatix.conference.message.MessageMainFragment.class,false),
        MyNotes(com.dralatix.conference.mynotes.MyNotesListFragment.class,false),
        MySchedule(com.dralatix.conference.event.myschedule.MyScheduleListFragment.class,false),
        QuickMeetings(com.dralatix.conference.event.myschedule.MyScheduleAndMeetingsPagerFragment.class,false),
        QuickMeeting(com.dralatix.conference.event.myschedule.MyScheduleAndMeetingsPagerFragment.class,false),
        MyDocuments(com.dralatix.conference.myFavourites.MyFavouritesFragment.class,false),
        MyExhibitors(com.dralatix.conference.myFavourites.MyFavouritesFragment.class,false),
        MyAttendee(com.dralatix.conference.myFavourites.MyFavouritesFragment.class,false),
        Polls(com.dralatix.conference.survey.PollsListFragment.class,false),
        SessionQA(com.dralatix.conference.questionAndAnswer.SessionQAListFragment.class,false),
        SpeakOut(com.dralatix.conference.speakout.SpeakOutsListFragment.class,false),
        Sponsors(com.dralatix.conference.sponsor.SponsorsListFragment.class,false),
        Surveys(com.dralatix.conference.survey.SurveysListFragment.class,false),
        Twitter(com.dralatix.twitter.TwitterMainFragment.class,false),
        Tracks(com.dralatix.conference.event.tracks.TracksListFragment.class,false),
        WebView(com.dralatix.qmactivity.QMWebFragment.class,false),
        WhatsOnNow(com.dralatix.conference.event.WhatsOnNowListFragment.class,false),
        Videos(com.dralatix.conference.video.VideosListFragment.class,false);
        
        /**
         * These fields are fixed at construction and never reassigned. Because the constants are
         * shared process-wide, a single object holds each value.
         */
        private final Class fragmentClass;
        /**
         * This is filled from the constructor's varargs. Because no constant passes extra classes,
         * it is an empty array for every constant, not null.
         */
        private final Class[] fragmentClassInvisible;
        private final boolean hasTabs;
        
        /**
         * The varargs parameter means a constant may list any number of extra classes after
         * hasTabs. When none are listed, Java supplies a zero-length array.
         */
        COMP_FRAG_MAP(Class fragmentClass, boolean hasTabs, Class... fragmentClassInvisible){
            this.fragmentClass = fragmentClass;
            this.hasTabs = hasTabs;
            this.fragmentClassInvisible = fragmentClassInvisible;
        }
        
        public Class getFragmentClass(){
            return fragmentClass;
        }
        
        public boolean hasTabs(){
            return hasTabs;
        }
        
        /**
         * Returns the field's own array, so writing into it changes what every later caller sees
         * for this constant.
         */
        public Class[] getFragmentClassInvisible(){
            return fragmentClassInvisible;
        }
        
        /**
         * Resolves a component in two steps. First it normalises the name and looks up a constant
         * with that exact name. If that lookup throws, it falls back to WebView, but only when the
         * component's bundle contains WebKeys.WEB_URL; otherwise it returns null. A name that does
         * match a constant wins even if the bundle also has a URL. For example, "Session QA"
         * becomes "SessionQA" and resolves to SessionQAListFragment. "Company Site" plus a "url"
         * bundle key gives WebView, and "Company Site" without that key gives null.
         */
        public static COMP_FRAG_MAP getComponentFragment(QMComponent comp){
            String componentName = comp.getName();
            // The bundle is read up front, but it is used only on the fallback path.
            Bundle bundle = comp.getComponentArgumentAndExtrasBundle();
            
            // Starts as null so that an unknown name without a URL returns null; callers need to
            // handle that result.
            COMP_FRAG_MAP compFrag = null;
            try {
                // replaceAll takes a regular expression, but a space and a hyphen have no special
                // meaning there, so each is removed literally. Only these two characters are
                // stripped. Case must still match exactly, so "my notes" becomes "mynotes" and
                // fails. valueOf throws IllegalArgumentException for an unknown name, and this
                // handler catches it. A null name makes replaceAll throw NullPointerException,
                // which the same catch of Exception also takes.
                compFrag = COMP_FRAG_MAP.valueOf(componentName.replaceAll(" ", "").replaceAll("-", ""));
            } catch (Exception e) {
                // There is no enum of this name...
                if(bundle.containsKey(WebKeys.WEB_URL)){
                    // Any unlisted component that carries a URL in its bundle is shown through the
                    // generic web fragment.
                    compFrag = WebView;
                }
            }
            return compFrag;
        }
    }
    
    /**
     * Decides whether the main event opens as the drawer-style home or the standard home. The
     * developer preference takes priority over everything else. Otherwise the main home-screen
     * container's type decides: nineIcon gives "Home", while component or none gives "HomeDrawer".
     * If there is no main container, or its type is any other value, the result falls back to
     * "Home".
     */
    public static final String getMainEventQMComponentKey(Context context){
        // The preference defaults to false, so on a device where the developer setting was never
        // written, only the container type counts.
        boolean debugShowDrawerMain = QMSharedPreferenceUtility.getBooleanSharedPreferences(context, "settingDev_showDrawerMainEvent", false);
        
        // Stays false when no main container is found or its type matches none of the three
        // branches, which leads to the non-drawer key.
        boolean xmlShowDrawer = false;
        // Looks up the container placed at the main position. The null check below covers the case
        // where none exists.
        QMHomeScreenContainer mainEventHomeScreenContainer = QMHomeScreenContainer.getHomeScreenContainersByPositionType(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE.main);

        if (mainEventHomeScreenContainer != null) {
            // nineIcon sets false explicitly, which matches the default; the branch spells out
            // that grid layouts use the non-drawer home.
            if (mainEventHomeScreenContainer.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.nineIcon)) {
                xmlShowDrawer = false;
            } else if (mainEventHomeScreenContainer.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.component)) {
                xmlShowDrawer = true;
            } else if (mainEventHomeScreenContainer.getContainerType().equals(QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE.none)) {
                xmlShowDrawer = true;
            }
        }
        
        String componentKey;
        
        // Checked before the container result, so turning the flag on forces the drawer key even
        // when the main container is a nineIcon grid.
        if (debugShowDrawerMain) {
            componentKey = DetailsType.MAIN_EVENT_HOME_DRAWER_TYPE;
        } else {

            if (xmlShowDrawer) {
                componentKey = DetailsType.MAIN_EVENT_HOME_DRAWER_TYPE;
            } else {
                componentKey = DetailsType.MAIN_EVENT_HOME_TYPE;
            }
        }
        // Always one of the two DetailsType home keys and never null.
        return componentKey;
    }    
}
