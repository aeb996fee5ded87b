package com.dralatix.qmactivity;

/**
 * Base of the screens that use only the activity hooks (dialogs by id, details launches, the
 * progress bar). Everything is inherited.
 */
public abstract class QMActivity extends QMActionBarFragmentActivity {

}
