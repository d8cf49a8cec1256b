/*
 * Wraps one setting-row layout in an object whose final fields give typed access to its root and
 * seven child views. Either inflate overload builds the layout from its resource and passes the
 * root to bind. bind can also be called on a view built some other way. bind finds the children by
 * id in a fixed order and returns a new holder only if all of them exist. Otherwise it throws,
 * naming the first id it could not find.
 */
package com.branoro.connect.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.branoro.wrap.R;

public final class PPersonAssistantSettingItemBinding implements ViewBinding {
  /**
   * The layout root; bind casts the view it receives to LinearLayout after all lookups pass, so a
   * root of another type fails there with ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ImageView arrowImage;

  @NonNull
  public final RelativeLayout assistantItem;

  @NonNull
  public final RelativeLayout personAssistantContent;

  @NonNull
  public final TextView personAssistantContentText;

  @NonNull
  public final ImageView personAssistantImage;

  @NonNull
  public final ImageView personAssistantState;

  @NonNull
  public final TextView personAssistantTitle;

  public PPersonAssistantSettingItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView arrowImage, @NonNull RelativeLayout assistantItem,
      @NonNull RelativeLayout personAssistantContent,
      @NonNull TextView personAssistantContentText, @NonNull ImageView personAssistantImage,
      @NonNull ImageView personAssistantState, @NonNull TextView personAssistantTitle) {
    this.rootView = rootView;
    this.arrowImage = arrowImage;
    this.assistantItem = assistantItem;
    this.personAssistantContent = personAssistantContent;
    this.personAssistantContentText = personAssistantContentText;
    this.personAssistantImage = personAssistantImage;
    this.personAssistantState = personAssistantState;
    this.personAssistantTitle = personAssistantTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent and false, so the new root is attached nowhere and gets no layout params
   * from a container; the caller must place getRoot() itself.
   */
  @NonNull
  public static PPersonAssistantSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PPersonAssistantSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, so parent only supplies layout params; when attaching
    // is requested, the addView below does it, and that call needs parent to be non-null.
    View root = inflater.inflate(com.branoro.connect.R.layout.p_person_assistant_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PPersonAssistantSettingItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the missing view.
    // For example, if assistant_item is absent, the block exits right after the arrow lookup
    // succeeds, id holds assistant_item, and no later view is looked up.
    missingId: {
      id = R.id.arrow;
      ImageView arrowImage = rootView.findViewById(id);
      if (arrowImage == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.assistant_item;
      RelativeLayout assistantItem = rootView.findViewById(id);
      if (assistantItem == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.person_assistant_content;
      RelativeLayout personAssistantContent = rootView.findViewById(id);
      if (personAssistantContent == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.person_assistant_content_tv;
      TextView personAssistantContentText = rootView.findViewById(id);
      if (personAssistantContentText == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.person_assistant_img;
      ImageView personAssistantImage = rootView.findViewById(id);
      if (personAssistantImage == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.person_assistant_state;
      ImageView personAssistantState = rootView.findViewById(id);
      if (personAssistantState == null) {
        break missingId;
      }

      id = com.branoro.connect.R.id.person_assistant_title;
      TextView personAssistantTitle = rootView.findViewById(id);
      if (personAssistantTitle == null) {
        break missingId;
      }

      // Reached only after all seven lookups returned non-null views.
      return new PPersonAssistantSettingItemBinding((LinearLayout) rootView, arrowImage,
          assistantItem, personAssistantContent, personAssistantContentText, personAssistantImage,
          personAssistantState, personAssistantTitle);
    }
    // Turns the integer id back into its full resource name so the exception text identifies the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
