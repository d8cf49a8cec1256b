package com.drarezo.session.chat;

import androidx.fragment.app.Fragment;

/**
 * The chat fragment (VoiceMessageConsumer calls it); a bare shell until the session area is
 * written.
 */
public class V5ChatFragment extends Fragment {
}
