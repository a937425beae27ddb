/*
 * Lists saved projects either as a grid of thumbnails or as a single column of rows with a date
 * and action buttons, choosing between them by the grid manager's span count. In the grid, a tap
 * opens the project through the display listener. In the single column, a tap toggles
 * selectedPosition, and rebinding reads it to show the edit, display, share and delete buttons on
 * the one selected row. removeItem drops a project and resets the selection.
 */
package com.selronix.birthdaycards.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;
import com.selronix.birthdaycards.viewmodel.ProjectViewModel;
import com.selronix.birthdaycards.databinding.ItemProjectLinearBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final GridLayoutManager gridLayoutManager;
    public final ArrayList projects;
    /**
     * Listeners are read when a button is tapped, so they may be set after the rows are bound.
     */
    public Function1 onDisplayListener;
    public Function1 onShareListener;
    public Function1 onDeleteListener;
    public Function1 onEditListener;
    // Position of the item whose buttons are shown, -1 for none
    public int selectedPosition;

    public ProjectAdapter(ArrayList projects, GridLayoutManager gridLayoutManager) {
        super();
        this.projects = projects;
        this.gridLayoutManager = gridLayoutManager;
        this.selectedPosition = -1;
    }

    // 0 for the grid layout, 1 for the single column layout
    @Override
    public final int getItemViewType(int position) {
        GridLayoutManager manager = this.gridLayoutManager;
        // Every position gets the same type, and a null manager gives the grid type.
        return manager != null && manager.getSpanCount() == 1 ? 1 : 0;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ?
                new ProjectGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_grid, parent, false)) :
                new ProjectLinearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_linear, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The item is read at the holder's adapter position, not from the position argument.
        int position = viewHolder.getAdapterPosition();
        ProjectViewModel viewModel = (ProjectViewModel) projects.get(position);
        View itemView;
        String imagePath;
        DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade();
        if (viewHolder instanceof ProjectGridHolder) {
            ProjectGridHolder holder = (ProjectGridHolder) viewHolder;
            imagePath = viewModel.getFile().getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the image's width and height are decoded here; its pixels are not loaded.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // Grid thumbnails are requested at 35 percent of full size, so 1080 by 1920 becomes
            // 378 by 672.
            imageWidth = (int) (imageWidth * 0.35);
            imageHeight = (int) (imageHeight * 0.35);
            Glide.with(holder.context).load(imagePath)
                    .apply(new RequestOptions().override(imageWidth, imageHeight))
                    .transition(transitionOptions)
                    .into(holder.binding.imageView);
            itemView = holder.itemView;
            PreferenceUtils.setOnClickListener(itemView, view -> Listeners.invoke(onDisplayListener, projects.get(viewHolder.getAdapterPosition())));
        } else if (viewHolder instanceof ProjectLinearHolder) {
            ProjectLinearHolder holder = (ProjectLinearHolder) viewHolder;
            String saveDate;
            try {
                // The date string must hold year, month and day as its first eight characters, so
                // YYYYMMDD becomes "YYYY - MM - DD". A shorter or null string throws and leaves
                // the date blank.
                String projectDate = viewModel.getDate();
                String year = projectDate.substring(0, 4);
                String month = projectDate.substring(4, 6);
                String day = projectDate.substring(6, 8);
                saveDate = year + " - " + month + " - " + day;
            } catch (Exception e) {
                saveDate = "";
            }
            imagePath = viewModel.getFile().getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            // Rows use 15 percent of full size, so 1080 by 1920 becomes 162 by 288.
            imageWidth = (int) (imageWidth * 0.15);
            imageHeight = (int) (imageHeight * 0.15);
            ItemProjectLinearBinding binding = holder.binding;
            Glide.with(holder.context).load(imagePath)
                    .apply(new RequestOptions().override(imageWidth, imageHeight))
                    .transition(transitionOptions)
                    .into(binding.imageViewProject);
            binding.textViewDateProject.setText(saveDate);
            itemView = holder.itemView;
            PreferenceUtils.setOnClickListener(itemView, view -> toggleSelection(viewHolder.getAdapterPosition()));
            int adapterPosition = viewHolder.getAdapterPosition();
            if (this.selectedPosition == adapterPosition) {
                // The edit button shows only for editable projects, while the group of display,
                // share and delete buttons shows for any selected row.
                binding.buttonEditProject.setVisibility(((ProjectViewModel) projects.get(adapterPosition)).isEditable() ? View.VISIBLE : View.GONE);
                binding.groupButtonsProject.setVisibility(View.VISIBLE);
                PreferenceUtils.setOnClickListener(binding.buttonEditProject, view -> Listeners.invoke(onEditListener, projects.get(viewHolder.getAdapterPosition())));
                PreferenceUtils.setOnClickListener(binding.buttonDisplayProject, view -> Listeners.invoke(onDisplayListener, projects.get(viewHolder.getAdapterPosition())));
                PreferenceUtils.setOnClickListener(binding.buttonShareProject, view -> Listeners.invoke(onShareListener, projects.get(viewHolder.getAdapterPosition())));
                // The delete listener receives the holder itself, which is the type removeItem
                // takes.
                PreferenceUtils.setOnClickListener(binding.buttonDeleteProject, view -> Listeners.invoke(onDeleteListener, viewHolder));
            } else {
                binding.buttonEditProject.setVisibility(View.GONE);
                binding.groupButtonsProject.setVisibility(View.GONE);
            }
        }
    }

    // A tap on a row shows its buttons, a second tap hides them again.
    private Unit toggleSelection(int position) {
        int previous = this.selectedPosition;
        // Tapping the selected row clears the selection; tapping another row moves it there. With
        // row 3 selected, tapping 7 redraws 3 and 7, while tapping 3 sets -1 and redraws 3 twice.
        this.selectedPosition = previous == position ? -1 : position;
        if (previous != -1) {
            notifyItemChanged(previous);
        }
        notifyItemChanged(position);
        return Unit.INSTANCE;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public final int getItemCount() {
        return projects.size();
    }

    public final void removeItem(RecyclerView.ViewHolder item) {
        // The selection is reset without redrawing the row that was selected before.
        this.selectedPosition = -1;
        // Read once: after notifyItemRemoved the holder has no adapter position any more.
        int position = item.getAdapterPosition();
        this.projects.remove(position);
        this.notifyItemRemoved(position);
        // Only the one row now at that position is told to rebind.
        this.notifyItemRangeChanged(position, 1);
    }
}
