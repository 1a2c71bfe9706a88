/*
 * Runs a TV search screen where an on-screen keyboard fills the input, and the right side switches
 * between two layouts depending on whether the trimmed input is empty. onCreate asks the
 * activity-scoped HomeViewModel for keywords and history once. onViewCreated binds the views,
 * installs focus and key listeners, and observes history, keywords, suggestions and home page
 * data, each rebuilding its part of the screen on every update. Choosing a suggestion, a hot
 * keyword or a history chip opens the search result screen with the keyword in a Bundle;
 * suggestions and hot keywords are also added to history first. The banner shows one randomly
 * chosen keyword video and navigates by its type.
 */
package com.bravelor.tv.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.bravelor.tv.adapter.KeywordsAdapter;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.bean.KeywordsBean.HotKeyword;
import com.bravelor.tv.bean.KeywordsBean.KeywordVideoItem;
import com.bravelor.tv.bean.KeywordsSuggestionListBean;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.view.FlowLayout;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import keyboard.KeyBordView;
import keyboard.KeyboardDimenUtil;

/**
 * Acts as the KeyBordView's listener: the three callbacks below edit searchInput's text, and none
 * of them reads the isDefault flag.
 */
public class SearchFragment extends BaseFragment implements KeyBordView.KeySelectListener {

    private ImageView searchBanner;
    private ImageView logoImage;
    private KeyBordView keyBoard;
    private EditText searchInput;
    private TvRecyclerView keywordsRecyclerview;
    private View rightLayout1;
    private View rightLayout2;
    private TextView noteText;
    private View historyLayout;
    private FlowLayout historyContainer;
    private FlowLayout keywordsContainer;
    private LinearLayout emptyView;
    /**
     * Held in a field so the same watcher object is reused whenever the view is recreated.
     */
    private TextWatcher textWatcher;
    private KeywordsAdapter keywordsAdapter;

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_search;
    }

    @Override
    public void clearInput(boolean isDefault) {
        // Setting empty text fires the text watcher, which switches back to rightLayout1 without
        // requesting suggestions.
        searchInput.setText("");
        searchInput.setHint("输入首字母或全拼搜索");
    }

    @Override
    public void appendText(String text, boolean isDefault) {
        // The current text is trimmed before the key text is appended, so trailing spaces are
        // dropped; for example "ab " plus "c" gives "abc".
        StringBuilder stringBuilder = new StringBuilder(searchInput.getText().toString().trim());
        stringBuilder.append(text);
        searchInput.setText(stringBuilder);
    }

    @Override
    public void deleteLastChar(boolean isDefault) {
        // Works on the trimmed text: with "ab " the result is "a", because the trailing space is
        // removed before the last character is cut.
        String content = searchInput.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        content = content.substring(0, content.length() - 1);
        searchInput.setText(content);
        // The hint is restored only when the last remaining character is removed.
        if (content.length() == 0) {
            searchInput.setHint("输入首字母或全拼搜索");
        }
    }

    /**
     * Shared with other fragments of the same activity, so history, keywords and suggestions
     * survive switching between them.
     */
    private HomeViewModel viewModel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keywords and history are requested once per fragment instance, not each time the view
        // is recreated.
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        viewModel.loadKeywords();
        viewModel.loadSearchHistory();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, null);
    }

    public void showClearHistoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("你要删除全部搜索历史吗");
        // Back or an outside touch dismisses the dialog and keeps the history.
        builder.setCancelable(true);
        builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Clears all saved history through the view model, then closes the dialog.
                viewModel.clearHistory();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("保留", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the focus border when the fragment leaves the foreground; in this class it is
        // shown again only when the banner gains focus.
        if (focusBorder != null) {
            focusBorder.setVisible(false);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logoImage = view.findViewById(R.id.ivLogo);
        keyBoard = view.findViewById(R.id.keyBordView);
        noteText = view.findViewById(R.id.tvNoteText);
        emptyView = view.findViewById(R.id.llKeywordsEmptyView);
        searchInput = view.findViewById(R.id.editText);
        historyLayout = view.findViewById(R.id.rlHistoryLayout);
        rightLayout1 = view.findViewById(R.id.rightLayout1);
        rightLayout2 = view.findViewById(R.id.rightLayout2);
        searchBanner = view.findViewById(R.id.searchBanner);
        historyContainer = view.findViewById(R.id.historyContainer);
        keywordsContainer = view.findViewById(R.id.keywordsContainer);
        keywordsRecyclerview = view.findViewById(R.id.keywordsRecyclerview);

        searchBanner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                // The border appears only while the banner holds focus, and the banner is moved to
                // with a scale of 1.0, so it is not enlarged.
                focusBorder.setVisible(hasFocus);
                if (hasFocus) {
                    moveFocusTo(v, 1.0f, DensityUtil.dpToPx(5.0f));
                }
            }
        });
        keywordsAdapter = new KeywordsAdapter(getContext());
        keywordsAdapter.setData(new ArrayList<String>());
        keywordsRecyclerview.setAdapter(keywordsAdapter);
        keywordsRecyclerview.setOnItemListener(new SimpleOnItemListener() {
            // Selecting a suggestion does not move the focus border.
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
            }

            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                String keywords = keywordsAdapter.getItem(position);
                Bundle bundle = new Bundle();
                bundle.putString("keywords", keywords);
                // A clicked suggestion is saved to history before navigating, the same as a hot
                // keyword.
                viewModel.addSearchHistory(keywords);
                navigateWithArgs(R.id.action_searchFragment_to_searchResultFragment, bundle);
            }
        });
        keyBoard.setDefaultKeyboard(true);
        keyBoard.setKeySelectListener(this);
        keyBoard.setSquareKey(true);

        Drawable drawable = getResources().getDrawable(R.drawable.ic_search_black_24dp);
        drawable.setBounds(0, 0, KeyboardDimenUtil.dp(getContext(), 24.0f), KeyboardDimenUtil.dp(getContext(), 24.0f));//这一步必须要做,否则不会显示.
        searchInput.setCompoundDrawablePadding(5);
        searchInput.setCompoundDrawables(drawable, null, null, null);

        final TextView clearHistoryButton = view.findViewById(R.id.btClearHistory);
        clearHistoryButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    clearHistoryButton.setTextColor(Color.parseColor("#524CF4"));
                } else {
                    clearHistoryButton.setTextColor(Color.parseColor("#ccffffff"));
                }
            }
        });
        clearHistoryButton.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a DPAD center or Enter key-down opens the dialog; key-ups and other keys
                // return false and pass through.
                if ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER)
                        || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                showClearHistoryDialog();
                return true;
            }
        });

        viewModel.historyLiveData.observe(getViewLifecycleOwner(), history -> {
            if (history == null) {
                // A null history is treated as empty, so both history views are hidden.
                history = new ArrayList<>();
            }
            historyContainer.setVisibility(history.size() == 0 ? View.GONE : View.VISIBLE);
            historyLayout.setVisibility(history.size() == 0 ? View.GONE : View.VISIBLE);
            // One LayoutParams object is shared by every chip built in this pass.
            LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewParam.setMargins(10, 5, 10, 5);
            if (historyContainer != null) {
                // Old chips are removed first so each update rebuilds the whole list instead of
                // appending to it.
                historyContainer.removeAllViews();
            }

            for (String s : history) {
                TextView textView = new TextView(getContext());
                textView.setPadding(28, 10, 28, 10);
                textView.setText(s);
                textView.setTag(s);
                textView.setTextColor(Color.parseColor("#ccffffff"));
                textView.setMaxEms(10);
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                textView.setClickable(true);
                textView.setSingleLine();
                textView.setBackgroundResource(R.drawable.selector_playsearch);
                textView.setLayoutParams(viewParam);
                textView.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // History chips navigate without calling addSearchHistory, unlike
                        // suggestions and hot keywords, and they hide the focus border first.
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (focusBorder != null) {
                                focusBorder.setVisible(false);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("keywords", s);
                            navigateWithArgs(R.id.action_searchFragment_to_searchResultFragment, bundle);
                            return true;
                        }
                        return false;
                    }
                });

                historyContainer.addView(textView, viewParam);
            }
        });

        // The watcher is created once per fragment instance and registered with each view, whether
        // or not keyword data arrives, so typing always switches layouts and asks for suggestions.
        if (textWatcher != null) {
            searchInput.removeTextChangedListener(textWatcher);
        }
        if (textWatcher == null) {
            textWatcher = new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace-only input counts as empty: it shows rightLayout1 and sends no
                    // request. Otherwise the trimmed text is sent, so " ab " asks for suggestions
                    // for "ab".
                    if (TextUtils.isEmpty(s.toString().trim())) {
                        rightLayout1.setVisibility(View.VISIBLE);
                        rightLayout2.setVisibility(View.GONE);
                    } else {
                        rightLayout2.setVisibility(View.VISIBLE);
                        rightLayout1.setVisibility(View.GONE);
                        viewModel.loadKeywordSuggestions(s.toString().trim());
                    }
                }

                public void afterTextChanged(Editable s) {
                }
            };
        }
        searchInput.addTextChangedListener(textWatcher);

        viewModel.keywordsLiveData.observe(getViewLifecycleOwner(), keywordsBean -> {
            if (keywordsBean == null) {
                return;
            }
            LinearLayout.LayoutParams viewParam;
            List<KeywordVideoItem> videoItems = keywordsBean.kvList;
            if (videoItems != null && videoItems.size() > 0) {
                // One entry is picked at random each time keyword data arrives, so the banner may
                // change on every update.
                final KeywordVideoItem videoItem = videoItems.get(Math.abs(new Random(System.currentTimeMillis()).nextInt()) % keywordsBean.kvList.size());
                ImageLoader.loadRounded(searchBanner, videoItem.picUrl, DensityUtil.dpToPx(5.0f));
                // The key listener is replaced on each update so Enter opens the entry picked this
                // time, not an earlier one.
                searchBanner.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
                                && event.getAction() == KeyEvent.ACTION_DOWN) {
                            navigateByType(videoItem.type, videoItem.link);
                            return true;
                        }
                        return false;
                    }
                });
            }
            viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewParam.setMargins(10, 5, 10, 5);
            if (keywordsContainer != null) {
                // Existing hot keyword chips are removed so each update replaces the whole set.
                keywordsContainer.removeAllViews();
            }

            // hotKeywordList is iterated without a null check, so it must be non-null whenever
            // keywordsBean is.
            for (final HotKeyword hotKeyword : keywordsBean.hotKeywordList) {
                TextView textView = new TextView(getContext());
                textView.setPadding(28, 10, 28, 10);
                textView.setText(hotKeyword.keyword);
                textView.setTag(hotKeyword.subkeyword);
                textView.setTextColor(Color.parseColor("#ccffffff"));
                textView.setMaxEms(10);
                textView.setFocusable(true);
                textView.setFocusableInTouchMode(true);
                textView.setClickable(true);
                textView.setSingleLine();
                textView.setBackgroundResource(R.drawable.selector_playsearch);
                textView.setLayoutParams(viewParam);
                textView.setOnKeyListener(new View.OnKeyListener() {
                    public boolean onKey(View v, int keyCode, KeyEvent event) {

                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
                            if (focusBorder != null) {
                                focusBorder.setVisible(false);
                            }
                            Bundle bundle = new Bundle();
                            // The visible keyword, not the subkeyword stored in the tag, is
                            // searched and saved to history.
                            bundle.putString("keywords", hotKeyword.keyword);
                            viewModel.addSearchHistory(hotKeyword.keyword);
                            navigateWithArgs(R.id.action_searchFragment_to_searchResultFragment, bundle);
                            return true;
                        }
                        return false;
                    }
                });

                keywordsContainer.addView(textView, viewParam);
            }
        });

        viewModel.suggestionLiveData.observe(getViewLifecycleOwner(), suggestionListBean -> {
            if (suggestionListBean == null) {
                // A null result is replaced by an empty list so the empty view is shown instead of
                // stale suggestions.
                suggestionListBean = new KeywordsSuggestionListBean();
            }
            keywordsAdapter.setData(suggestionListBean);
            keywordsAdapter.notifyDataSetChanged();
            if (suggestionListBean.size() == 0) {
                // These visibility changes happen only when emptyView was bound; noteText and the
                // list are switched together with it.
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                    noteText.setVisibility(View.GONE);
                    keywordsRecyclerview.setVisibility(View.GONE);
                }
            } else {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                    noteText.setVisibility(View.VISIBLE);
                    keywordsRecyclerview.setVisibility(View.VISIBLE);
                    // Non-empty results move the selection back to the first suggestion.
                    keywordsRecyclerview.setSelection(0);
                }
            }
        });

        viewModel.homePageLiveData.observe(getViewLifecycleOwner(), homeBean -> {
            // Only a home page with at least one background picture resets the input and the logo.
            if (homeBean == null || homeBean.backgroundPicList == null ||
                    homeBean.backgroundPicList.size() == 0) {
                return;
            }
            if (searchInput != null) {
                // Clearing goes through the text watcher, which switches back to rightLayout1.
                searchInput.setText("");
            }
            // The logo is cleared first, so it stays blank when no picture has position 12.
            logoImage.setImageBitmap(null);
            // The logo shows the first background picture at position 12
            for (HomeBean.HomeBackgroundPic bp : homeBean.backgroundPicList) {
                String url = bp.picUrl;
                if (bp.position == 12) {
                    ImageLoader.load(logoImage, url);
                    break;
                }
            }
        });
    }

    /**
     * Maps a keyword video type to a navigation action: 3 to 8 each open one screen, while 0 and
     * any other value do nothing. For example, type 5 opens the free exchange screen.
     */
    private void navigateByType(int type, String data) {
        if (type == 0) {
            return;
        }
        int actionId;
        switch (type) {
            case 3:
                actionId = R.id.action_searchFragment_to_rebateFragment;
                break;
            case 4:
                actionId = R.id.action_searchFragment_to_gouwubaoFragment;
                break;
            case 5:
                actionId = R.id.action_searchFragment_to_freeExchangeFragment;
                break;
            case 6:
                actionId = R.id.action_searchFragment_to_fortuneFragment;
                break;
            case 7:
                actionId = R.id.action_searchFragment_to_videoRoomFragment;
                break;
            case 8:
                actionId = R.id.action_searchFragment_to_protocolFragment;
                break;
            default:
                return;
        }
        navigateTo(actionId);
    }
}
