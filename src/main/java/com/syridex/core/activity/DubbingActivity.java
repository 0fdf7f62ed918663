/*
 * Lists the spoken sentences of one book page, plays each sentence's slice of the page audio, and
 * scores the user's recording of it. onCreate reads the book, page and mode from the launching
 * intent, and selectPage picks the page's quizzes for the adapter. Selecting a row runs through
 * selectItem and playQuiz, which start playback and post a stop runnable. playedFlags,
 * stopRunnable and currentPosition are shared with the adapter's buttons so they refuse to act
 * while a slice is still playing. A recording is evaluated, turned into a 0–100 score and
 * uploaded, and for task launches the average score decides how closing behaves.
 */
package com.syridex.core.activity;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.syridex.callback.RequestCallback;
import com.syridex.common.util.DensityUtil;
import com.syridex.common.util.ResUtil;
import com.syridex.core.AppHolder;
import com.syridex.core.R;
import com.syridex.core.ToastUtil;
import com.syridex.core.adapter.CommonViewHolder;
import com.syridex.core.analytics.EventTracker;
import com.syridex.core.audio.SoundManager;
import com.syridex.core.bean.RawBook;
import com.syridex.core.evaluation.entity.Word;
import com.syridex.core.evaluation.parser.ResultParser;
import com.syridex.core.evaluation.result.EvalResult;
import com.syridex.core.util.DialogUtil;
import com.syridex.core.util.EvaluatorUtil;
import com.syridex.core.util.FileUtil;
import com.syridex.core.util.FontUtil;
import com.syridex.core.util.ImageUtil;
import com.syridex.core.util.IntentUtil;
import com.syridex.net.ApiUrls;
import com.syridex.net.RequestBuilder;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DubbingActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Dub type picks the audio source: DSN plays the first .m4a found in the unpacked book folder,
     * BS plays the page's audio_url through player. BS without a task also gets the portrait
     * layout.
     */
    public static final int DUB_TYPE_DSN = 0;
    public static final int DUB_TYPE_BS = 1;
    /**
     * Values for playState, the state of the recorded-voice play button. It goes idle, then
     * playing, then paused, then playing again, and one value is shared by every row.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_PAUSED = 2;

    public static final String TAG = DubbingActivity.class.getSimpleName();
    /**
     * Quizzes of the selected page, set by selectPage. It stays null if no page number matched,
     * and setupAdapter then builds nothing.
     */
    private List<RawBook.QuizData.PageQuiz> quizList;
    private RecyclerView sentenceList;
    private QuizAdapter adapter;

    private ImageView closeButton;

    /**
     * 一句结束播放的Runnable
     */
    private Runnable stopRunnable;

    /**
     * 避免划向最后的语音还未结束的标志
     */
    private SparseArray<Boolean> playedFlags = new SparseArray<>();

    /**
     * Last MediaPlayer returned for a recording playback; its completion listener resets
     * playState.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Same singleton as SoundManager.getInstance(); the BS branches use this field, the DSN
     * branches call getInstance directly.
     */
    private SoundManager player = SoundManager.getInstance();
    private int playState;
    /**
     * Page number requested by the intent; -1 means the page of the first quiz_data entry.
     */
    private int index;
    private RawBook rawBook;
    private int dubType;
    private String folderPath;
    /**
     * Position in rawBook.quiz_data of the selected page, used by getAudioPath to read the BS
     * audio_url.
     */
    private int quizIndex;
    private int taskId;

    /**
     * Scores keyed by row position. The adapter constructor seeds them from each quiz's stored
     * score, and new evaluations overwrite them. updateDoneState and onBindViewHolder read them.
     */
    private SparseArray<Integer> scores = new SparseArray<>();

    /**
     * 结束教学提示对话框
     */
    private Dialog tipsDialog;

    private LinearLayoutManager layoutManager;

    /**
     * Row last clicked. The start value of -1 makes the first click on any row go through
     * selectItem.
     */
    private int currentPosition = -1;
    /**
     * Handoff from scrollToItem to ScrollListener when the target row lies below the visible
     * range.
     */
    private boolean scrollPending = false;
    private int scrollTarget = 0;
    /**
     * Set by updateDoneState once the average score reaches 60; it switches handleExit between the
     * confirmation dialog and returning to the task.
     */
    private boolean finished;

    /**
     * Created with the activity on the main thread. It carries the delayed stop runnables and the
     * initial row click, and all of them are removed in onDestroy.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A task_id above 0 marks a task launch: it shows the background view, routes closing
        // through handleExit and enables completion tracking.
        taskId = getIntent().getIntExtra("task_id", 0);
        dubType = getIntent().getIntExtra("dub_type", DUB_TYPE_DSN);
        index = getIntent().getIntExtra("index", -1);
        rawBook = getIntent().getParcelableExtra("rawbook");
        folderPath = getIntent().getStringExtra("folder_path");
        // The DSN layout is set first and replaced only for BS without a task, which is locked to
        // portrait; every other case runs in landscape.
        setContentView(R.layout.activity_dubbing_dsn);
        if (dubType == DUB_TYPE_BS && taskId <= 0) {
            setContentView(R.layout.activity_dubbing_jz);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        // Must run before any row can be used, because selectItem and the row buttons call
        // EvaluatorUtil.evaluator without a null check.
        EvaluatorUtil.init();

        initViews();
        // Without an index the first quiz_data entry's page is used, so rawBook and a non-empty
        // quiz_data are required here. setupAdapter must follow because it reads quizList.
        selectPage(index != -1 ? index : rawBook.quiz_data.get(0).page_num);
        setupAdapter();

        // Effects played on record clicks and after evaluation; onDestroy unloads the same three
        // paths.
        SoundManager.getInstance().preload("sound/bad.m4a");
        SoundManager.getInstance().preload("sound/wow.mp3");
        SoundManager.getInstance().preload("sound/click.m4a");
        EventTracker.track(this, "tap_talk");
    }

    private void initViews() {
        closeButton = (ImageView) findView(R.id.btn_close);
        sentenceList = (RecyclerView) findView(R.id.sentence_list);

        //列表
        layoutManager = new LinearLayoutManager(this);
        sentenceList.setLayoutManager(layoutManager);
        // Adds a 10dp gap below every row.
        sentenceList.addItemDecoration(new SpacingDecoration(DensityUtil.dp2px(10)));

        // 关闭按钮
        findView(R.id.btn_close).setOnClickListener(this);

        // 背景
        if (taskId > 0) {
            // The background view is made visible only for task launches, but the image loads
            // whenever background_img is set.
            findView(R.id.iv_back).setVisibility(View.VISIBLE);
        }
        if (rawBook != null && !TextUtils.isEmpty(rawBook.background_img)) {
            ImageUtil.load(rawBook.background_img, findViewById(R.id.iv_back));
        }
    }

    /**
     * Linear scan over quiz_data; with duplicate page numbers the last match wins. No match leaves
     * quizList and quizIndex unchanged.
     */
    private void selectPage(int pageNum) {
        if (rawBook != null && rawBook.quiz_data != null) {
            for (int i = 0; i < rawBook.quiz_data.size(); i++) {
                if (rawBook.quiz_data.get(i) != null && rawBook.quiz_data.get(i).page_num == pageNum) {
                    quizIndex = i;
                    quizList = rawBook.quiz_data.get(i).page_quiz;
                }
            }
        }
    }

    /**
     * The first call creates the adapter, the row click listener and the scroll listener; later
     * calls only swap the data. Either way it clicks row 0 after 500 ms so the first sentence
     * plays by default.
     */
    private void setupAdapter() {
        if (quizList != null) {
            if (adapter == null) {
                adapter = new QuizAdapter(quizList);
                sentenceList.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Clicking the row that is already current does not restart its audio, but
                        // currentPosition is still updated.
                        if (currentPosition != position) {
                            selectItem(position);
                        }
                        currentPosition = position;
                    }
                });
                sentenceList.addOnScrollListener(new ScrollListener());
            } else {
                adapter.setData(quizList);
            }

            // 默认选择第一句
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Row 0 may not be laid out yet after 500 ms; in that case no sentence is
                    // auto-selected.
                    if (layoutManager.findViewByPosition(0) != null && player != null) {
                        layoutManager.findViewByPosition(0).performClick();
                    }
                }
            }, 500);
        }
    }


    /**
     * Expands the chosen row, scrolls it into place, drops any running evaluation, closes out a
     * slice that is still playing, then plays the new slice. The 20 ms delay lets the rebind
     * triggered by setPlayingIndex settle before child views are measured.
     */
    private void selectItem(final int position) {
        adapter.setPlayingIndex(position);
        sentenceList.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToItem(position);
            }
        }, 20);
        // Cancelled before playQuiz, whose isEvaluating check would otherwise refuse to play.
        EvaluatorUtil.evaluator.cancel();

        if (hasUnplayed()) {
            // The old stop runnable is removed, so its flag is set true here instead. Otherwise
            // hasUnplayed would stay true and lock the sound and play buttons.
            handler.removeCallbacks(stopRunnable);
            playedFlags.put(currentPosition, true);
        }

        playQuiz(position);
    }

    /**
     * Brings the target row to the top. Example with rows 3–7 visible: position 2 is scrolled to
     * directly, and position 5 uses child 2's top as a smooth scroll distance. Position 9 is first
     * scrolled into view, then ScrollListener finishes the alignment via scrollPending.
     */
    private void scrollToItem(int position) {
        int firstPosition = layoutManager.findFirstVisibleItemPosition();
        int lastPosition = layoutManager.findLastVisibleItemPosition();

        if (position <= firstPosition) {
            sentenceList.scrollToPosition(position);
        } else if (position <= lastPosition) {
            int top = sentenceList.getChildAt(position - firstPosition).getTop();
            sentenceList.smoothScrollBy(0, top);
        } else {
            sentenceList.scrollToPosition(position);
            scrollTarget = position;
            scrollPending = true;
        }
    }

    /**
     * Plays one sentence's slice of the page audio from audio.begin and posts stopRunnable after
     * end − begin ms. Example: begin 1200, end 3500 gives a stop after 2300 ms. Out-of-range
     * indexes and an evaluation in progress are refused.
     */
    private void playQuiz(final int index) {
        if (index < 0 || index > quizList.size() - 1) return;

        final RawBook.QuizData.PageQuiz quiz = quizList.get(index);

        if (EvaluatorUtil.evaluator.isEvaluating()) {
            ToastUtil.show("评测中，请稍后再试···");
            return;
        }

        // A null or empty path skips playback entirely, leaving the flag and stopRunnable
        // untouched.
        final String audioPath = getAudioPath();
        if (!TextUtils.isEmpty(audioPath)) {
            // Marked unplayed until stopRunnable or selectItem sets it true; hasUnplayed uses this
            // to block the sound and play buttons meanwhile.
            playedFlags.put(index, false);
            if (dubType == DUB_TYPE_DSN) {
                SoundManager.getInstance().stopAll();
                SoundManager.getInstance().playFrom(audioPath, false, quiz.audio.begin);
            } else if (dubType == DUB_TYPE_BS && player != null) {
                player.play(audioPath, quiz.audio.begin);
            }

            // Kept in a field so selectItem can remove it when another row is picked before the
            // slice ends.
            stopRunnable = new Runnable() {
                @Override
                public void run() {
                    if (dubType == DUB_TYPE_DSN) {
                        SoundManager.getInstance().pause(audioPath);
                    } else if (dubType == DUB_TYPE_BS && player != null) {
                        player.stop();
                    }
                    playedFlags.put(index, true);
                }
            };
            handler.postDelayed(stopRunnable, quiz.audio.end - quiz.audio.begin);
        }
    }

    /**
     * DSN returns the first .m4a name that File.list yields in folderPath/OEBPS/audio, or null
     * when the directory or file is absent. BS returns the selected page's audio_url. onDestroy
     * also uses it to release the same path.
     */
    private String getAudioPath() {
        String path = null;
        if (dubType == DUB_TYPE_DSN) {
            File file = new File(folderPath + "/OEBPS/audio/");
            if (file != null) {
                if (file.isDirectory()) {
                    for (String fileName : file.list()) {
                        if (fileName.endsWith(".m4a")) {
                            path = file.getAbsolutePath()+"/" + fileName;
                            break;
                        }
                    }
                }
            }
        } else if (dubType == DUB_TYPE_BS && rawBook != null && rawBook.quiz_data != null && rawBook.quiz_data.get(quizIndex) != null) {
            path = rawBook.quiz_data.get(quizIndex).audio_url;
        }
        return path;
    }

    /**
     * True when any row's slice is still playing. It reads keys 0..size−1, the keys the adapter
     * constructor seeds.
     */
    private boolean hasUnplayed() {
        boolean isUnplayed = false;
        for (int i = 0; i < playedFlags.size(); i++) {
            if (!playedFlags.get(i)) {
                isUnplayed = true;
                break;
            }
        }
        return isUnplayed;
    }

    @Override
    public void onClick(View v) {
        // Task launches go through handleExit so an unfinished task asks before leaving; other
        // launches just close.
        if (v.getId() == R.id.btn_close) {
            if (taskId > 0) {
                handleExit();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the close button.
        if (taskId > 0) {
            handleExit();
        } else {
            finish();
        }
    }

    /**
     * While unfinished, the dialog's first button only dismisses it and the second closes the
     * activity. Once finished, the task screen is opened before closing.
     */
    private void handleExit() {
        if (!finished) { // 未完成作业逻辑
            tipsDialog = DialogUtil.showTipsDialog(this,
                    ResUtil.getString(R.string.dubbing_tips),
                    FontUtil.getTypeface(getAssets()),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tipsDialog.dismiss();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else {
            startActivity(IntentUtil.getTaskIntent(this, taskId));
            finish();
        }
    }

    /**
     * 更新已完成状态
     */
    private void updateDoneState() {
        // Integer average over all rows, seeded scores included. Example: 70, 50 and 65 sum to
        // 185, and 185/3 = 61 ≥ 60 sets finished and swaps the close icon. It is called only while
        // unfinished, so finished never goes back to false.
        int sum = 0;
        for (int i = 0; i < scores.size(); i++) {
            sum += scores.get(i);
        }
        if (scores.size() != 0 && sum / scores.size() >= 60) {
            finished = true;
            closeButton.setImageResource(R.drawable.dub_button_done);
        } else {
            finished = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops sounds when leaving the foreground; a pending stopRunnable still fires later and
        // marks its row played.
        SoundManager.getInstance().stopAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending stop runnables and the initial click so they cannot run against released
        // sounds.
        handler.removeCallbacksAndMessages(null);
        SoundManager.getInstance().release(getAudioPath());
        SoundManager.getInstance().unload("sound/bad.m4a");
        SoundManager.getInstance().unload("sound/wow.mp3");
        SoundManager.getInstance().unload("sound/click.m4a");

        // The evaluator is shared through EvaluatorUtil, so it is destroyed and nulled here; the
        // next onCreate calls init again.
        if (EvaluatorUtil.evaluator != null) {
            EvaluatorUtil.evaluator.destroy();
            EvaluatorUtil.evaluator = null;
        }
    }

    /**
     * Lets the adapter report whole-row clicks back to the activity.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * 列表适配器
     */
    public class QuizAdapter extends RecyclerView.Adapter<CommonViewHolder> {
        List<RawBook.QuizData.PageQuiz> quizzes;
        /**
         * Which row is expanded; after setPlayingIndex at most one entry is true.
         */
        SparseArray<Boolean> playStates = new SparseArray<>();
        private OnItemClickListener listener;
        /**
         * One Animation instance shared by the play and done buttons of every row.
         */
        Animation fadeAnim;


        /**
         * Seeds three position-keyed maps for every quiz: collapsed in playStates, already played
         * in playedFlags, and the stored score in scores. This keeps hasUnplayed false at start
         * and lets the average include earlier results.
         */
        public QuizAdapter(List<RawBook.QuizData.PageQuiz> quizzes) {
            this.quizzes = quizzes;
            fadeAnim = AnimationUtils.loadAnimation(AppHolder.context, R.anim.fade_anim);
            for (int i = 0; i < quizzes.size(); i++) {
                playStates.put(i, false);
                playedFlags.put(i, true);
                scores.put(i, quizzes.get(i).score);
            }
        }

        @Override
        public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (dubType == DUB_TYPE_DSN) {
                view = LayoutInflater.from(AppHolder.context).inflate(R.layout.dubbing_list_item_dsn, parent, false);
            } else {
                view = LayoutInflater.from(AppHolder.context).inflate(R.layout.dubbing_list_item_jz, parent, false);
            }
            final CommonViewHolder holder = new CommonViewHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(view, holder.getAdapterPosition());
                    }
                }
            });

            return holder;
        }

        @Override
        public void onBindViewHolder(final CommonViewHolder holder, final int position) {
            final RawBook.QuizData.PageQuiz quiz = quizzes.get(position);
            // Recording path is keyed by quiz id, so recordings persist across launches; its
            // existence controls the score and play button.
            final String audioFile = FileUtil.getRecordPath(quiz.id + ".wav");
            // Shows the one-based position over the count, for example "3/8".
            holder.setText(R.id.tv_index, (position + 1) + "/" + quizzes.size());
            holder.setText(R.id.tv_en, quiz.en);

            // Appends a fixed-color bracketed label after the translation, rendered through
            // Html.fromHtml.
            holder.setText(R.id.tv_cn, Html.fromHtml((quiz.cn + " <font color='#d0d0d0'>[谷歌]</font>")));

            // The expanded row shows record and hides done. Collapsed rows stop their animations
            // and reset the play icon, since views are reused.
            if (playStates.get(position)) {
                holder.setVisibility(R.id.operate_layout, View.VISIBLE);
                holder.setVisibility(R.id.btn_record, View.VISIBLE);
                holder.setVisibility(R.id.btn_done, View.INVISIBLE);
            } else {
                holder.setVisibility(R.id.operate_layout, View.GONE);
                holder.getView(R.id.btn_play).clearAnimation();
                holder.getView(R.id.btn_done).clearAnimation();
                holder.getImageView(R.id.btn_play).setImageResource(R.drawable.dub_button_play);
            }

            // A score is shown only when a recording exists for this quiz, taken from scores by
            // position.
            if (new File(audioFile).exists()) {
                holder.setVisibility(R.id.tv_score, View.VISIBLE);
                holder.setText(R.id.tv_score, String.valueOf(scores.get(position)));
            } else {
                holder.setVisibility(R.id.tv_score, View.GONE);
            }

            if (new File(audioFile).exists()) {
                holder.setVisibility(R.id.btn_play, View.VISIBLE);
            } else {
                holder.setVisibility(R.id.btn_play, View.GONE);
            }
            // The handler captures the bind position. On another row it selects that row. On the
            // current row it replays the slice unless one is still playing, and first stops any
            // recording playback and resets playState.
            holder.getView(R.id.btn_sound).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentPosition != position) {
                        selectItem(position);
                    } else {
                        if (hasUnplayed()) return;
                        SoundManager.getInstance().stopAll();
                        holder.getView(R.id.btn_play).clearAnimation();
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                        playState = STATE_IDLE;

                        playQuiz(position);
                    }
                    currentPosition = position;
                }
            });

            // Plays, pauses or resumes this row's recording, driven by the shared playState. It is
            // refused during evaluation or while a sentence slice is playing.
            holder.getView(R.id.btn_play).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (EvaluatorUtil.evaluator.isEvaluating()) {
                        ToastUtil.show("评测中，请稍后再试···");
                        return;
                    } else if (hasUnplayed()) {
                        return;
                    }
                    if (playState == STATE_IDLE) {
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_stop);
                        holder.getView(R.id.btn_play).startAnimation(fadeAnim);

                        // The completion listener returns the button to idle so the next click
                        // starts from the beginning.
                        mediaPlayer = SoundManager.getInstance().play(audioFile, false, false);
                        if (mediaPlayer != null)
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                                holder.getView(R.id.btn_play).clearAnimation();
                                playState = STATE_IDLE;
                            }
                        });
                        playState = STATE_PLAYING;
                    } else if (playState == STATE_PLAYING) {
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                        SoundManager.getInstance().pause(audioFile);
                        holder.getView(R.id.btn_play).clearAnimation();
                        playState = STATE_PAUSED;

                    } else if (playState == STATE_PAUSED) {
                        holder.setImageResource(R.id.btn_play, R.drawable.dub_button_stop);
                        holder.getView(R.id.btn_play).startAnimation(fadeAnim);
                        SoundManager.getInstance().resume(audioFile);
                        playState = STATE_PLAYING;
                    }
                }
            });

            // Stops all playback, swaps record for an animated done button and starts evaluation
            // against the sentence text quiz.en.
            holder.getView(R.id.btn_record).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventTracker.track(DubbingActivity.this, "tap_record");
                    SoundManager.getInstance().playEffect("sound/click.m4a");

                    SoundManager.getInstance().stopAll();
                    player.stop();
                    holder.setVisibility(R.id.btn_record, View.INVISIBLE);
                    holder.setVisibility(R.id.btn_done, View.VISIBLE);
                    holder.getView(R.id.btn_done).startAnimation(fadeAnim);
                    holder.setImageResource(R.id.btn_play, R.drawable.dub_button_play);
                    holder.getView(R.id.btn_play).clearAnimation();

                    // Points the evaluator's audio path at audioFile, the file onBindViewHolder
                    // checks and the play button plays back.
                    EvaluatorUtil.evaluator.setParameter("ise_audio_path", audioFile);
                    EvaluatorUtil.evaluator.startEvaluating(quiz.en, null, new EvaluatorListener() {
                        @Override
                        public void onResult(EvaluatorResult result, boolean isLast) {
                            Log.d(TAG, "evaluator result :" + isLast);
                            // Only the final result is parsed; partial results are ignored.
                            if (isLast) {
                                StringBuilder builder = new StringBuilder();
                                builder.append(result.getResultString());

                                if (!TextUtils.isEmpty(builder)) {
                                    EvalResult evalResult = new ResultParser().parse(builder.toString());
                                    holder.setVisibility(R.id.tv_score, View.VISIBLE);
                                    int score = computeScore(evalResult);
                                    holder.setText(R.id.tv_score, String.valueOf(score));
                                    holder.setText(R.id.tv_en, highlightWords(quiz.en, evalResult));
                                    // Results below 80 play the bad effect; 80 or more play the
                                    // wow effect.
                                    if (score < 80) {
                                        SoundManager.getInstance().playEffect("sound/bad.m4a");
                                    } else {
                                        SoundManager.getInstance().playEffect("sound/wow.mp3");
                                    }
                                    // Stored before updateDoneState so the new score counts in the
                                    // average; completion is tracked only for unfinished task
                                    // launches.
                                    scores.put(position, score);
                                    if (taskId > 0 && !finished) {
                                        updateDoneState();
                                    }

                                    uploadScore(quiz.id, score);
                                }
                            }
                        }

                        @Override
                        public void onError(SpeechError speechError) {
                            // A null error is treated as a plain end and only logged.
                            if (speechError != null) {
                                ToastUtil.show("评测失败，请再试一次...");
                            } else {
                                Log.d(TAG, "evaluator over");
                            }
                        }

                        @Override
                        public void onBeginOfSpeech() {
                            Log.d(TAG, "evaluator begin");
                        }

                        @Override
                        public void onEndOfSpeech() {
                            // Restores the same buttons as a done click when the evaluator detects
                            // the end of speech itself.
                            holder.getView(R.id.btn_done).clearAnimation();
                            holder.setVisibility(R.id.btn_done, View.INVISIBLE);
                            holder.setVisibility(R.id.btn_play, View.VISIBLE);
                            holder.setVisibility(R.id.btn_record, View.VISIBLE);
                            ToastUtil.show("评测已提交，等待结果中...");
                            Log.d(TAG, "evaluator stoped");
                        }

                        @Override
                        public void onVolumeChanged(int volume, byte[] data) {

                        }

                        @Override
                        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

                        }
                    });
                }
            });

            // Ends recording early; the score still arrives through onResult.
            holder.getView(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.getView(R.id.btn_done).clearAnimation();
                    holder.setVisibility(R.id.btn_done, View.INVISIBLE);
                    holder.setVisibility(R.id.btn_record, View.VISIBLE);
                    holder.setVisibility(R.id.btn_play, View.VISIBLE);
                    EvaluatorUtil.evaluator.stopEvaluating();
                    ToastUtil.show("评测已提交，等待结果中...");
                }
            });
        }

        @Override
        public int getItemCount() {
            return quizzes == null ? 0 : quizzes.size();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        /**
         * A null list is ignored and the current data kept.
         */
        public void setData(List<RawBook.QuizData.PageQuiz> quizzes) {
            if (quizzes != null) {
                this.quizzes = quizzes;
                notifyDataSetChanged();
            }
        }

        /**
         * Colors each word of the sentence by its evaluated score and keeps the punctuation
         * between words. Word i of the source is paired with evaluated word i across all
         * sentences, so there must be at least as many evaluated words, and the source must be
         * non-empty. Example: "Hi, Tom!" splits into words [Hi, Tom] and separators ["", ", ",
         * "!"]. It starts with a word, so the leading "" is dropped and the result is Hi, ", ",
         * Tom, "!".
         */
        private Spanned highlightWords(String source, EvalResult evalResult) {
            List<Word> wordList = new ArrayList<>();
            for (int i = 0; i < evalResult.sentences.size(); i++) {
                wordList.addAll(evalResult.sentences.get(i).words);
            }

            final String nonWordPattern = "[^a-zA-Z0-9'-]";
            String[] words = source.split("[^a-zA-Z0-9'-]+");
            String[] punctuations = source.split("[a-zA-Z0-9'-]+");
            StringBuilder builder = new StringBuilder();

            // Non-word start example: the quoted "Go!" splits into words ["", Go], so the empty
            // first entry is dropped. Output then begins with the leading separator and alternates
            // separator, word.
            if (Pattern.matches(nonWordPattern, source.substring(0, 1))) { //非词开头
                words = dropFirst(words);
                for (int i = 0; i < punctuations.length; i++) {
                    builder.append(punctuations[i]);
                    if (i < words.length)
                        builder.append(colorWord(words[i], wordList.get(i)));
                }
            } else {  //词开头
                // A one-word sentence emits only its colored word.
                if (words.length == 1) {
                    builder.append(colorWord(words[0], wordList.get(0)));
                } else {
                    punctuations = dropFirst(punctuations);
                    for (int i = 0; i < words.length; i++) {
                        builder.append(colorWord(words[i], wordList.get(i)));
                        if (i < punctuations.length)
                            builder.append(punctuations[i]);
                    }
                }
            }

            return Html.fromHtml(builder.toString());
        }

        /**
         * Returns a copy without the first element; null or empty input is returned as is.
         */
        private String[] dropFirst(String[] items) {
            if (items != null && items.length > 0) {
                String[] rest = new String[items.length - 1];
                System.arraycopy(items, 1, rest, 0, rest.length);
                items = rest;
            }
            return items;
        }

        /**
         * Three bands: above 4.0 gets the first color, strictly between 3.0 and 4.0 the second,
         * anything else the third. So exactly 4.0 or 3.0 lands in the third.
         */
        private String colorWord(String word, Word evaluatedWord) {
            if (evaluatedWord.score > 4.0f) {
                return "<font color='#009944'>" + word + "</font>";
            } else if (evaluatedWord.score > 3.0f && evaluatedWord.score < 4.0f) {
                return "<font color='#231815'>" + word + "</font>";
            } else {
                return "<font color='#e60012'>" + word + "</font>";
            }
        }

        /**
         * 计算单句得分
         */
        private int computeScore(EvalResult evalResult) {
            // Uses only the first sentence. Each word score is scaled by ×100/5, the total is
            // integer-averaged, and its square root is truncated before ×10, so results are
            // multiples of 10. Example: 4.5 and 3.0 become 90 and 60, the average is 75, the root
            // 8.66 truncates to 8, and the score is 80. An empty word list gives 0.
            ArrayList<Word> wordList = evalResult.sentences.get(0).words;
            int sum = 0;
            int average = 0;
            for (int i = 0; i < wordList.size(); i++) {
                sum += wordList.get(i).score * 100 / 5;
            }
            if (wordList.size() != 0) {
                average = (int) Math.sqrt(sum / wordList.size()) * 10;
            }

            return average;
        }


        /**
         * Expands only playingIndex and rebinds every row, which is why selectItem waits before
         * scrolling.
         */
        public void setPlayingIndex(int playingIndex) {
            for (int i = 0; i < quizzes.size(); i++) {
                if (i == playingIndex) {
                    playStates.put(i, true);
                } else {
                    playStates.put(i, false);
                }
            }
            notifyDataSetChanged();

        }

        /**
         * Posts the quiz id and score with action update_quiz_result; the response is not used.
         */
        private void uploadScore(int quizId, int score) {
            RequestBuilder.create(2, ApiUrls.QUIZ)
                    .setType(new TypeToken<Object>() {
                    }.getType())
                    .addParams("action", "update_quiz_result", "id", String.valueOf(quizId), "score", String.valueOf(score))
                    .execute(new RequestCallback<Object>() {
                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });
        }
    }

    /**
     * Finishes the below-range case of scrollToItem. Whichever callback sees scrollPending first
     * clears it and moves the target row's top to the list top. Example: target 9 with first
     * visible 5 uses child 4. A target that is not among the children is left as is.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (scrollPending && newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollPending = false;
                int childIndex = scrollTarget - layoutManager.findFirstVisibleItemPosition();
                if (childIndex >= 0 && childIndex < sentenceList.getChildCount()) {
                    int top = sentenceList.getChildAt(childIndex).getTop();
                    sentenceList.smoothScrollBy(0, top);
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (scrollPending) {
                scrollPending = false;
                int childIndex = scrollTarget - layoutManager.findFirstVisibleItemPosition();
                if (childIndex >= 0 && childIndex < sentenceList.getChildCount()) {
                    int top = sentenceList.getChildAt(childIndex).getTop();
                    sentenceList.scrollBy(0, top);
                }
            }
        }
    }

    /**
     * Puts a fixed gap below each row and none on the other sides.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {

        int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, spacing);

        }
    }
}
