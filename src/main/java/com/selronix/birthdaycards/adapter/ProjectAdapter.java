package com.selronix.birthdaycards.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selronix.birthdaycards.R;
import com.selronix.birthdaycards.utils.PreferenceUtils;
import com.selronix.birthdaycards.viewmodel.ProjectViewModel;
import com.selronix.birthdaycards.databinding.ItemProjectLinearBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Shows saved projects as grid tiles or as one-per-row items. Only rows have action buttons, and
 * they appear just for the item at selectedPosition.
 */
public final class ProjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final GridLayoutManager gridLayoutManager;
    public final ArrayList projects;
    public Function1 onDisplayListener;
    public Function1 onShareListener;
    public Function1 onDeleteListener;
    public Function1 onEditListener;
    // Position of the item whose buttons are shown, -1 for none
    public int selectedPosition;

    public ProjectAdapter(ArrayList _projects, GridLayoutManager gridLayoutManager) {
        super();
        this.projects = _projects;
        this.gridLayoutManager = gridLayoutManager;
        this.selectedPosition = -1;
    }

    // 0 for the grid layout, 1 for the single column layout
    @Override
    public final int getItemViewType(int position) {
        int temp1 = 0;
        GridLayoutManager manager = this.gridLayoutManager;
        // Every item gets the same type, decided by the layout manager and not by position; a null
        // manager gives type 0.
        if (manager != null && manager.getSpanCount() == 1) {
            temp1 = 1;
        }
        return temp1;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 uses the grid layout, any other type uses the single-column layout.
        RecyclerView.ViewHolder viewHolder = viewType == 0 ?
                new ProjectGridHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_grid, parent, false)) :
                new ProjectLinearHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_project_linear, parent, false));
        return viewHolder;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The holder's current adapter position is used instead of i to pick the project.
        int position = viewHolder.getAdapterPosition();
        ArrayList list = this.projects;
        Object obj = list.get(position);
        ProjectViewModel viewModel = (ProjectViewModel) obj;
        View itemView;
        String imagePath;
        DrawableTransitionOptions transitionOptions = DrawableTransitionOptions.withCrossFade();
        Integer[] arr1;
        Context context;
        RequestManager requestManager;
        RequestBuilder requestBuilder;
        if (viewHolder instanceof ProjectGridHolder) {
            ProjectGridHolder holder = (ProjectGridHolder) viewHolder;
            imagePath = viewModel.getFile().getAbsolutePath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded, so outWidth and outHeight are filled without loading
            // the pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);

            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;
            arr1 = new Integer[]{imageWidth, imageHeight};
            // Grid tiles load at 35% of the file's size, e.g. 1000×2000 px loads as 350×700.
            imageWidth = (int) (arr1[0].intValue() * 0.35);
            imageHeight = (int) (arr1[1].intValue() * 0.35);
            context = holder.context;
            // Glide cannot start a load without a context, so this fails early with Glide's own
            // message.
            if (context == null) {
                throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            }
            requestManager = Glide.with(context);
            imagePath = viewModel.getFile().getAbsolutePath();
            requestBuilder = requestManager.load(imagePath)
                    .apply(new RequestOptions().override(imageWidth, imageHeight))
                    .transition(transitionOptions);
            requestBuilder.into((ImageView) holder.binding.imageView);
            itemView = holder.itemView;
            PreferenceUtils.setOnClickListener(itemView, view -> Listeners.invoke(onDisplayListener, list.get(viewHolder.getAdapterPosition())));
        } else if (viewHolder instanceof ProjectLinearHolder) {
            ProjectLinearHolder holder = (ProjectLinearHolder) viewHolder;
            String saveDate;
            try {
                // The date string is split as 4+2+2 characters, e.g. "abcdefgh" becomes "abcd - ef
                // - gh"; a null or shorter string leaves the text empty.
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
            arr1 = new Integer[]{imageWidth, imageHeight};
            // Rows load at 15% of the file's size, e.g. 1000×2000 px loads as 150×300.
            imageWidth = (int) (arr1[0].intValue() * 0.15);
            imageHeight = (int) (arr1[1].intValue() * 0.15);
            context = holder.context;
            if (context == null) {
                throw new NullPointerException("You cannot start a load on a not yet attached View or a Fragment where getActivity() returns null (which usually occurs when getActivity() is called before the Fragment is attached or after the Fragment is destroyed).");
            }
            requestManager = Glide.with(context);
            imagePath = viewModel.getFile().getAbsolutePath();
            requestBuilder = requestManager.load(imagePath)
                    .apply(new RequestOptions().override(imageWidth, imageHeight))
                    .transition(transitionOptions);
            ItemProjectLinearBinding temp = holder.binding;
            requestBuilder.into((ImageView) temp.imageViewProject);
            ((TextView) temp.textViewDateProject).setText(saveDate);
            itemView = holder.itemView;
            PreferenceUtils.setOnClickListener(itemView, view -> toggleSelection(viewHolder.getAdapterPosition()));
            int adapterPosition = viewHolder.getAdapterPosition();
            temp = ItemProjectLinearBinding.bind(itemView);
            // In the selected row, one button follows the project's isEditable() and the group is
            // shown; all four button listeners are attached only in this branch.
            if (this.selectedPosition == adapterPosition) {
                ImageButton temp2 = (ImageButton) temp.buttonEditProject;
                temp2.setVisibility(((ProjectViewModel) list.get(adapterPosition)).isEditable() ? 0 : 8);
                ((Group) temp.groupButtonsProject).setVisibility(0);
                temp = ItemProjectLinearBinding.bind(itemView);
                ImageButton imageButton = (ImageButton) temp.buttonEditProject;
                PreferenceUtils.setOnClickListener(imageButton, view -> Listeners.invoke(onEditListener, list.get(viewHolder.getAdapterPosition())));
                imageButton = (ImageButton) temp.buttonDisplayProject;
                PreferenceUtils.setOnClickListener(imageButton, view -> Listeners.invoke(onDisplayListener, list.get(viewHolder.getAdapterPosition())));
                imageButton = (ImageButton) temp.buttonShareProject;
                PreferenceUtils.setOnClickListener(imageButton, view -> Listeners.invoke(onShareListener, list.get(viewHolder.getAdapterPosition())));
                imageButton = (ImageButton) temp.buttonDeleteProject;
                PreferenceUtils.setOnClickListener(imageButton, view -> Listeners.invoke(onDeleteListener, viewHolder));
            } else {
                // Unselected rows hide both the button and the group.
                ImageButton temp2 = (ImageButton) temp.buttonEditProject;
                temp2.setVisibility(8);
                ((Group) temp.groupButtonsProject).setVisibility(8);
            }
        }
    }

    // A tap on a row shows its buttons, a second tap hides them again.
    private Unit toggleSelection(int position) {
        int previous = this.selectedPosition;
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

    /**
     * Clears the selection first so that no row keeps its buttons open after the positions shift.
     */
    public final void removeItem(RecyclerView.ViewHolder item) {
        this.selectedPosition = -1;
        // Read once: after notifyItemRemoved the holder has no adapter position any more.
        int position = item.getAdapterPosition();
        this.projects.remove(position);
        this.notifyItemRemoved(position);
        this.notifyItemRangeChanged(position, 1);
    }
}
