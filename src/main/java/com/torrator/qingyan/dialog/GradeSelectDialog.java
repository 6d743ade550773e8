package com.torrator.qingyan.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.tagselect.TagGradeAdapter;

import com.torrator.qingyan.bean.RatingCategoryBean;
import com.torrator.qingyan.bean.haipai.ResHaipaiGrade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Lets the user pick a school grade: each group of grade_options is a title row followed by its
 * grades, the current grade shown selected. A pick reports the grade name and closes the dialog.
 */
public class GradeSelectDialog extends DialogFragment {

    public interface OnGradeSelectedListener {
        void onGradeSelected(String grade);
    }

    private static final String KEY_GRADE = "grade_data";
    private static final int SPAN_COUNT = 3;

    private OnGradeSelectedListener listener;

    public static GradeSelectDialog newInstance(ResHaipaiGrade res) {
        GradeSelectDialog dialog = new GradeSelectDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_GRADE, res);
        dialog.setArguments(args);
        return dialog;
    }

    public void setOnGradeSelectedListener(OnGradeSelectedListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        final List<RatingCategoryBean> items = buildItems();
        GridLayoutManager layoutManager = new GridLayoutManager(inflater.getContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return items.get(position).getType() == RatingCategoryBean.TYPE_TITLE ? SPAN_COUNT : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        TagGradeAdapter adapter = new TagGradeAdapter(bean -> {
            if (listener != null) {
                listener.onGradeSelected(bean.getName());
            }
            dismissAllowingStateLoss();
            return Unit.INSTANCE;
        });
        recyclerView.setAdapter(adapter);
        adapter.submitList(items);
        return recyclerView;
    }

    private List<RatingCategoryBean> buildItems() {
        List<RatingCategoryBean> items = new ArrayList<>();
        ResHaipaiGrade res = getArguments() == null ? null : getArguments().getParcelable(KEY_GRADE);
        if (res == null) {
            return items;
        }
        for (Map.Entry<String, List<String>> group : res.getGrade_options().entrySet()) {
            items.add(new RatingCategoryBean(group.getKey(), RatingCategoryBean.TYPE_TITLE, false));
            for (String grade : group.getValue()) {
                items.add(new RatingCategoryBean(grade, RatingCategoryBean.TYPE_LABEL, grade.equals(res.getGrade())));
            }
        }
        return items;
    }
}
