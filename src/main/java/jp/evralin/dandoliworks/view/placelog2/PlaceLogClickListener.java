/*
 * Handles a tap on a place log row by reading the log at the holder's current adapter position and
 * telling the adapter's ItemClickListener which kind it points to. The kind is the first
 * PlaceLogKind value found in the log's web URL, checked in the order schedules, photos,
 * place_messages, documents, info, then falling back to other. For photos and documents, the photo
 * or document id from the log's mobile search data is passed when present. The listener is fetched
 * from the adapter on each tap, so one set after binding is still used, and nothing is sent while
 * it is null.
 */
package jp.evralin.dandoliworks.view.placelog2;

import android.view.View;

import jp.evralin.dandoliworks.domain.models.PlaceLog;

// WebURLの種類に応じてリスナーへ通知する
final class PlaceLogClickListener implements View.OnClickListener {
    /**
     * The holder is kept instead of a fixed position, so the row is looked up where it stands at
     * tap time.
     */
    final PlaceLogAdapter.PlaceLogViewHolder holder;
    final PlaceLogAdapter adapter;

    @Override
    public final void onClick(View view) {
        // A row with no adapter position sends no callback.
        if (holder.getAdapterPosition() < 0) {
            return;
        }
        // A log whose web URL is null produces no callback.
        if((((PlaceLog)PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getWebUrl()) != null) {
            // These are substring checks tried in order, so a URL containing both schedules and
            // photos is reported as schedules. Changing the order changes which kind such URLs
            // get.
            if (((PlaceLog)PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getWebUrl().contains(PlaceLogAdapter.PlaceLogKind.SCHEDULES.getValue())){
                PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                if (listener != null){
                    listener.onItemClick(((PlaceLog)PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.SCHEDULES.getValue(), null);

                }

            } else if (((PlaceLog)PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getWebUrl().contains(PlaceLogAdapter.PlaceLogKind.PHOTOS.getValue())) {
                // For example, a photos URL whose mobile search data holds photo id 12 sends its
                // kind type id, photos and 12. Without mobile search data, or with a null photo
                // id, the id sent is null.
                if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getMobileSearch() != null) {
                    if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getMobileSearch().getPhotoId() != null) {
                        PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                        if (listener != null) {
                            listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.PHOTOS.getValue(), ((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getMobileSearch().getPhotoId());
                        }

                    } else if (this.adapter.getListener() != null) {
                        PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                        if (listener != null) {
                            listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.PHOTOS.getValue(), null);
                        }
                    }
                } else if (this.adapter.getListener() != null) {
                    PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                    if (listener != null) {
                        listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.PHOTOS.getValue(), null);
                    }
                }
            } else if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getWebUrl().contains(PlaceLogAdapter.PlaceLogKind.PLACE_MESSAGES.getValue())) {
                // place_messages always sends a null id.
                if (this.adapter.getListener() != null) {
                    PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                    if (listener != null) {
                        listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.PLACE_MESSAGES.getValue(), null);
                    }

                }
            } else if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getWebUrl().contains(PlaceLogAdapter.PlaceLogKind.DOCUMENTS.getValue())) {
                // Same rule as photos, using the document id: it is sent when the mobile search
                // data and its doc id are both present, and null is sent otherwise.
                if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getMobileSearch() != null) {
                    if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getMobileSearch().getDocId() != null) {
                        PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                        if (listener != null) {
                            listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.DOCUMENTS.getValue(), ((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getMobileSearch().getDocId());
                        }

                    } else if (this.adapter.getListener() != null) {
                        PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                        if (listener != null) {
                            listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.DOCUMENTS.getValue(), null);
                        }
                    }
                } else if (this.adapter.getListener() != null) {
                    PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                    if (listener != null) {
                        listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.DOCUMENTS.getValue(), null);
                    }
                }
            } else if (((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getWebUrl().contains(PlaceLogAdapter.PlaceLogKind.INFO.getValue())) {
                // Because matching is by substring, any URL containing info, such as one with
                // information in it, lands here if no earlier kind matched.
                if (this.adapter.getListener() != null) {
                    PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                    if (listener != null) {
                        listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.INFO.getValue(), null);
                    }

                }
            } else if (this.adapter.getListener() != null) {
                // Any other non-null URL is reported as other with a null id.
                PlaceLogAdapter.ItemClickListener listener = this.adapter.getListener();
                if (listener != null) {
                    listener.onItemClick(((PlaceLog) PlaceLogAdapter.getLogs(this.adapter).get(holder.getAdapterPosition())).getKindTypeId(), PlaceLogAdapter.PlaceLogKind.OTHER.getValue(), null);
                }
            }
        }
    }

    /**
     * Built by bindItem only for rows whose URL is non-null and lacks the IELECO value.
     */
    PlaceLogClickListener(final PlaceLogAdapter.PlaceLogViewHolder holder, final PlaceLogAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }
}
