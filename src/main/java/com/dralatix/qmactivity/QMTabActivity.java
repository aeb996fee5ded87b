package com.dralatix.qmactivity;

/**
 * Base of tab-based screens. Everything, including the analytics view key, is inherited.
 */
public abstract class QMTabActivity extends QMActionBarFragmentActivity {

}
