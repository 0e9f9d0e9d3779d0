/*
 * Feeds a RecyclerView with EvralinMessage rows, each showing the display date and a plain-text
 * preview of the content. setItems must be called before the list is laid out, because
 * getItemCount and binding throw when itemList was never set. A row click reports its position to
 * the listener, which is optional and read at click time.
 */
package jp.evralin.dandoliworks.view.message.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import jp.evralin.dandoliworks.R;
import jp.evralin.dandoliworks.domain.models.EvralinMessage;

public final class MessageListAdapter extends RecyclerView.Adapter {
   /**
    * Set only through setItems and held by reference, not copied.
    */
   private List<EvralinMessage> itemList;
   /**
    * May be null, and clicks are then ignored. Because it is read on each click, setting it after
    * binding still takes effect.
    */
   private MessageListAdapter.OnItemClickListener listener;

   public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType) {
      Intrinsics.checkParameterIsNotNull(parent, "parent");
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.evralin_message_list_item, parent, false);
      Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(pare\u2026list_item, parent, false)");
      return new MessageViewHolder(view);
   }

   public final MessageListAdapter.OnItemClickListener getListener() {
      return this.listener;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      // The cast holds because createMessageViewHolder is the only holder type this adapter
      // creates.
      this.bindViewHolder((MessageViewHolder)holder, position);
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      return (RecyclerView.ViewHolder)this.createMessageViewHolder(parent, viewType);
   }

   public final void setItems(List<EvralinMessage> items) {
      Intrinsics.checkParameterIsNotNull(items, "items");
      this.itemList = items;
      this.notifyDataSetChanged();
   }

   public final void setListener(MessageListAdapter.OnItemClickListener listener) {
      this.listener = listener;
   }

   public void bindViewHolder(final MessageListAdapter.MessageViewHolder holder, final int position) {
      Intrinsics.checkParameterIsNotNull(holder, "holder");
      TextView textView = (TextView)holder.getView().findViewById(R.id.evralin_message_date);
      Intrinsics.checkExpressionValueIsNotNull(textView, "holder.view.evralin_message_date");
      List<EvralinMessage> items = this.itemList;
      if (items == null) {
         Intrinsics.throwUninitializedPropertyAccessException("itemList");
      }

      textView.setText(items.get(position).getDisplayDate());
      textView = (TextView)holder.getView().findViewById(R.id.evralin_message_preview);
      Intrinsics.checkExpressionValueIsNotNull(textView, "holder.view.evralin_message_preview");
      items = this.itemList;
      if (items == null) {
         Intrinsics.throwUninitializedPropertyAccessException("itemList");
      }

      // Jsoup parses the content as HTML and text() keeps only the visible text. For example,
      // "<p>Hi &amp; bye</p>" shows as "Hi & bye".
      textView.setText(org.jsoup.Jsoup.parse(items.get(position).getContent()).text());
      // Each bind replaces the row's listener with one capturing this position; setItems calls
      // notifyDataSetChanged, which rebinds rows and refreshes it.
      holder.getView().setOnClickListener((View.OnClickListener)(new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            MessageListAdapter.OnItemClickListener itemClickListener = MessageListAdapter.this.getListener();
            if (itemClickListener != null) {
               itemClickListener.onItemClick(position);
            }

         }
      }));
   }

   @Override
   public int getItemCount() {
      List<EvralinMessage> items = this.itemList;
      if (items == null) {
         Intrinsics.throwUninitializedPropertyAccessException("itemList");
      }

      return items.size();
   }

   public interface OnItemClickListener {
      void onItemClick(int position);
   }

   /**
    * Keeps only the row root view, so subviews are found again with findViewById on every bind.
    */
   public static final class MessageViewHolder extends RecyclerView.ViewHolder {
      private final View view;

      public MessageViewHolder(View view) {
         super(view);
         Intrinsics.checkParameterIsNotNull(view, "view");
         this.view = view;
      }

      public final View getView() {
         return this.view;
      }
   }
}
