package com.drarezo.session.fragment;

import androidx.fragment.app.Fragment;

/**
 * The session list fragment, open for V5SessionTeamFragment and ServerNoSessionListActivity; a bare
 * shell until the session area is written.
 */
public class V5SessionFragment extends Fragment {
}
