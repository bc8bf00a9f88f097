package com.garlelor.baoliaoyuan;

import android.support.v4.app.Fragment;

/**
 * The follow page's fragment; MainActivity only declares a field of this type.
 */
public class GuanzhuFragment extends Fragment {
}
