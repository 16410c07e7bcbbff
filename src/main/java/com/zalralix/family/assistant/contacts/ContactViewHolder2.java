package com.zalralix.family.assistant.contacts;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder2 {

  public TextView nameView;
  public TextView numberView;
  public ImageView avatarView;
  public CheckBox checkBox;
  final ImportContactsAdapter owner;

  ContactViewHolder2(ImportContactsAdapter owner) {
    this.owner = owner;
  }

}
