/*
 * Plays a paged list of videos in a resizable panel with a background image. Both the list and the
 * picture come from the activity-scoped HomeViewModel through LiveData. onCreate asks for page 1,
 * and the list observer starts the first video only while currentPage is 1. Clicking an item plays
 * that video in the panel. OK on the panel switches between the windowed and the fullscreen layout
 * through toggleFullscreen, which shares the isFullscreen flag with the panel's key listener.
 * Scrolling to the end loads the next page while the list is full.
 */
package com.bravelor.tv.fragment;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import cn.xptt.tv.R;

import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;
import com.bravelor.tv.adapter.VideoAdapter;
import com.bravelor.tv.bean.HomeBean;
import com.bravelor.tv.bean.VideoListBean;
import com.bravelor.tv.common.toast.ToastUtils;
import com.bravelor.tv.util.DensityUtil;
import com.bravelor.tv.util.ImageLoader;
import com.bravelor.tv.view.MyMediaController;
import com.bravelor.tv.viewmodel.HomeViewModel;

import java.util.ArrayList;

public class VideoRoomFragment extends BaseFragment {
    @Override
    public int getLayoutResId() {
        return R.layout.fragment_videoroom;
    }

     private TextView titleView;
    TvRecyclerView videoList;

     private ImageView bgImage;
    private View videoPanel,titleContainer;

    private HomeViewModel viewModel;

    private VideoView videoView;
    private MyMediaController mediaController;
    private VideoAdapter adapter;
    /**
     * The number of pages requested so far. The load-more check and the first-video rule both
     * depend on it.
     */
    private int currentPage = 1;
    /**
     * Set only by toggleFullscreen. The key listener reads it to decide whether keys go to the
     * player.
     */
    boolean isFullscreen = false;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        // The page counter is reset and page 1 is requested each time the fragment is created,
        // before its view exists.
        currentPage = 1;
        viewModel.loadVideoList(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        recycleImage(bgImage);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoList = view.findViewById(R.id.videoList);
        titleContainer = view.findViewById(R.id.rlTitleContrainer);
        titleView = view.findViewById(R.id.tvTitle);
        RelativeLayout fullContainer = view.findViewById(R.id.fullContainer);
        bgImage = view.findViewById(R.id.bgImage);
        videoPanel = view.findViewById(R.id.videoUI);
        videoView = view.findViewById(R.id.videoView);
        mediaController = new MyMediaController(getContext());
        videoView.setMediaController(mediaController);
        // The video view cannot take focus, so the panel around it receives the keys and forwards
        // them itself.
        videoView.setFocusable(false);
        videoView.setOnFocusChangeListener(null);
        // Each video starts as soon as it is prepared and then loops.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
        setupListeners();

        // OK toggles fullscreen, back leaves it; other keys go to the player in fullscreen
        videoPanel.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // && binds tighter than ||, so this reads as back released while in fullscreen, or
                // OK or centre pressed down in either mode.
                if((isFullscreen && keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) ||
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
                            && event.getAction() == KeyEvent.ACTION_DOWN){
                    toggleFullscreen();
                    return true;
                }
                // In fullscreen, each key shows the controller and is passed to the video view as
                // a down or up event. Returning false still leaves the key unconsumed.
                if(isFullscreen){
                    mediaController.enableControls();
                    mediaController.requestFocus();
                    mediaController.show();
                    if(event.getAction() ==KeyEvent.ACTION_DOWN){
                        videoView.onKeyDown(keyCode,event);
                    }
                    if(event.getAction() ==KeyEvent.ACTION_UP){
                        videoView.onKeyUp(keyCode,event);
                    }
                }else{
                    mediaController.clearFocus();
                    mediaController.disableControls();
                    mediaController.hide();
                }
                return false;
            }
        });
        videoList.setSpacingWithMargins(DensityUtil.dpToPx(30), 0);
        adapter= new VideoAdapter(getContext());
        // The adapter starts with an empty list, so the list can be drawn before any data arrives.
        adapter.setData(new ArrayList<>());
        videoList.setAdapter(adapter);
        videoList.setSelectedItemAtCentered(true);

        viewModel.pos10PicLiveData.observe(getViewLifecycleOwner(), new Observer<HomeBean.HomeBackgroundPic>() {
            @Override
            public void onChanged(HomeBean.HomeBackgroundPic data) {
                if(data==null){
                    return;
                }
                ImageLoader.loadWithoutMemoryCache(bgImage,data.picUrl);
            }
        });
        viewModel.videoListLiveData.observe(getViewLifecycleOwner(), new Observer<VideoListBean>() {
            @Override
            public void onChanged(VideoListBean data) {
                // Every list update replaces the adapter data. Only the first page starts the first
                // video; a page loaded later keeps the playback and the focus. An empty or null list
                // throws, and the error is only printed.
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                if (currentPage > 1) {
                    return;
                }
                try{
                    Uri uri = Uri.parse(data.get(0).videoUrl);
                    titleView.setText(data.get(0).name);
                    videoView.setVideoURI(uri);
                    // Focus moves to the panel after 300 ms.
                    new Handler().postDelayed(()->{
                        videoPanel.requestFocus();
                        moveFocusTo(videoPanel, 1f, 0);
                    },300);
                    videoView.start();
                }catch(Exception exception){
                    exception.printStackTrace();
                }
            }
        });

        focusBorder.setVisible(true);
        // When the panel loses focus, the controller is hidden.
        videoPanel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if(hasFocus){
                    moveFocusTo(videoPanel, 1f, 0);
                }else{
                    mediaController.hide();
                }
            }
        });
    }


    private void setupListeners(){
        // A back press on the controller is passed to the panel's onKeyDown, if the panel exists.
        mediaController.setOnBackPressListener(new MyMediaController.OnBackPressListener() {
            @Override
            public void onBackPress(int keyCode, KeyEvent event) {
                if(videoPanel!=null) {
                    videoPanel.onKeyDown(keyCode, event);
                }
            }
        });

        videoList.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                moveFocusTo(itemView, 1.1f, DensityUtil.dpToPx(5));
            }
            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                // Playback is stopped before the new URI is set. The clicked position indexes the
                // current LiveData list, and a null list or a bad position only prints the
                // exception.
                try{
                    videoView.stopPlayback();
                    VideoListBean.VideoItem item = viewModel.videoListLiveData.getValue().get(position);
                    Uri uri = Uri.parse(item.videoUrl);
                    titleView.setText(item.name);
                    videoView.setVideoURI(uri);
                    videoView.start();
                    videoPanel.requestFocus();
                    new Handler().postDelayed(()->{
                        moveFocusTo(videoPanel, 1f, 0);
                    },100);
                }catch(Exception exception){
                    exception.printStackTrace();
                }
            }
        });
        // At the lower edge of the list, a toast is shown. Returning false leaves the key to the
        // list.
        videoList.setOnInBorderKeyEventListener(new TvRecyclerView.OnInBorderKeyEventListener() {
            @Override
            public boolean onInBorderKeyEvent(int direction, View view) {
                if(direction==View.FOCUS_DOWN){
                    ToastUtils.showShort("暂时没有更多视频了");
                }
                return false;
            }
        });
        videoList.setOnLoadMoreListener(new TvRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The loading state is cleared at once, before the next page arrives.
                videoList.setLoadingMore(false);
                // A video page holds up to 40 items, so a list shorter than the pages asked for
                // is the end; a null value also stops loading.
                VideoListBean videos = viewModel.videoListLiveData.getValue();
                // For example, with currentPage 2 and 80 videos, page 3 is requested. With 75
                // videos, no more data is marked.
                if (videos == null || videos.size() < currentPage * 40) {
                    videoList.setHasMoreData(false);
                    return;
                }
                currentPage++;
                viewModel.loadVideoList(currentPage);
            }
        });
    }
    /**
     * Switches the panel between filling the parent and a fixed 550 by 355 dp box placed 60 dp
     * from the left and 150 dp from the top, and flips isFullscreen.
     */
    private void toggleFullscreen(){

        if(!isFullscreen){
            // The list is made invisible, so it keeps its layout space, while the title is removed
            // from the layout. The list also cannot take focus, so the D-pad stays on the player.
            videoList.setVisibility(View.INVISIBLE);
            titleContainer.setVisibility(View.GONE);
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            vlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            vlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            videoPanel.setLayoutParams(vlp);
            mediaController.requestFocus();
            if(focusBorder!=null)
                focusBorder.setVisible(false);
            isFullscreen = true;
            videoList.setFocusable(false);
        }else{

            // The title, the list and the border come back. The panel takes focus again, and the
            // focus frame moves onto it 100 ms later.
            titleContainer.setVisibility(View.VISIBLE);
            videoList.setVisibility(View.VISIBLE);
            videoList.setFocusable(true);
            RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(550), DensityUtil.dpToPx(355));
            vlp.leftMargin = DensityUtil.dpToPx(60);
            vlp.topMargin = DensityUtil.dpToPx(150);
            videoPanel.setLayoutParams(vlp);
            isFullscreen = false;
            if(focusBorder!=null)
                focusBorder.setVisible(true);
            videoPanel.setFocusable(true);
            videoPanel.requestFocus();
            new Handler().postDelayed(()->{

                moveFocusTo(videoPanel, 1f, 0);
            },100);

        }
    }

}
