/*
 * Process-wide singleton that queues chat background changes and runs them one at a time on two
 * ImageViews that trade roles. setImageUrl gives each request an increasing id and stores it in
 * taskMap. It starts the task at once when idle, or else stops the running task so that task's
 * taskEnd picks the newest queued one. taskEnd swaps the images when asked, then runs the highest
 * id above currentId, skipping any in between, or clears the queue and goes idle. init must run
 * before setImageUrl, since it supplies the views and resets the queue and the id counter.
 */
package com.dravavio.android.animator;

import android.animation.ObjectAnimator;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dravavio.tool.utils.LogUtils;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatAnimatorManager implements LifecycleObserver, AnimatorTaskListener {

    /**
     * Created eagerly; its state carries over between screens until init resets it.
     */
    private final static ChatAnimatorManager instance = new ChatAnimatorManager();

    public static ChatAnimatorManager getInstance() {
        return instance;
    }

    private Boolean isDestroy = false;
    private ImageView current_image;
    private ImageView fast_image;
    private ImageView last_image;
    /**
     * Finished tasks stay in the map until the queue runs empty and is cleared.
     */
    Map<Integer, AnimatorTask> taskMap = new Hashtable<>();
    private AtomicInteger ID = new AtomicInteger(0);

    private int top = 0;
    private int right = 0;
    private int bottom = 0;
    private int left = 0;


    /*Lifecycle lifecycle      生命周期管理
     * ImageView fast_image   当前显示图片的UI
     * ImageView last_image   加载新图片并播放效果的UI  两者在任务结束后交换 */
    public void init(Lifecycle lifecycle, ImageView fast_image, ImageView last_image, int top, int right, int bottom, int left) {
        lifecycle.addObserver(this);
        // -1 marks that no task is running.
        this.currentId = -1;
        this.taskMap.clear();
        this.taskMap = new Hashtable<>();
        this.ID = new AtomicInteger(0);
        this.fast_image = fast_image;
        this.last_image = last_image;
        this.isDestroy = false;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.left = left;
    }

    //当前播放的任务ID
    private int currentId = -1;

    private int nextID() {
        return ID.incrementAndGet();
    }


    @Override
    public void taskStart() {
        LogUtils.d("任务开始");
    }

    @Override
    public void loadImage(String url, ImageView imageView) {
        LogUtils.d("图片加载完成");
    }

    @Override
    public void loadImageFail() {
        LogUtils.d("图片加载失败");
    }

    @Override
    public void playAnimator(ObjectAnimator animator) {
        LogUtils.d("开始播放动画");
    }

    @Override
    public void playAnimatorFail() {
        LogUtils.d("动画播放结束");
    }

    //当前有一个任务结束了运行  在这里判断之后是否需要运行其他任务
    @Override
    public void taskEnd(Boolean reset) {
        //起到一个交换角色的作用
        if (reset) {
            // The image that just loaded and animated has its transforms reset, becomes the
            // displayed image and is raised; the old displayed image becomes the target of the
            // next load.
            this.last_image.setX(0);
            this.last_image.setY(0);
            this.last_image.setRotation(0f);
            this.last_image.setAlpha(1.0f);
            this.last_image.setRotationX(0f);
            this.last_image.setRotationY(0f);
            current_image = last_image;
            last_image = fast_image;
            fast_image = current_image;
            current_image.bringToFront();
        }
        LogUtils.d("任务结束");

        if (isDestroy)
            return;

        AnimatorTask next = null;
        // Example: with currentId 3 and tasks 1 to 6 in the map, task 6 is chosen and tasks 4 and
        // 5 never play; task 3 is not chosen again because its id is not greater.
        for (AnimatorTask item : taskMap.values()) {
            //第一次查找 只取比当前任务新的任务
            if (next == null) {
                if (item.id > this.currentId)
                    next = item;
                continue;
            }
            if (item.id > next.id)
                next = item;
        }

        if (next != null) {
            LogUtils.d("开启新任务", next.id, next.animationStr);
            this.currentId = next.id;
            next.playAnimator(last_image, fast_image);

        } else {
            // Nothing newer is queued, so all finished tasks are dropped and the manager goes
            // idle.
            this.taskMap.clear();
            this.currentId = -1;
            LogUtils.d("没有缓存任务");
        }
    }


    //当现有的逻辑还在运行  并且之前的图片和运行之后的图片一样 并且之前没有新的动画特效 那么就不处理并返回
    public void setImageUrl(String photo, String animation) {

        // An empty photo queues nothing.
        if (TextUtils.isEmpty(photo))
            return;

        final int nextID = this.nextID();
        LogUtils.d("添加map", nextID, animation, photo, isDestroy, currentId);
        // Every call queues a task; one that returns early below is removed again.
        this.taskMap.put(nextID, new AnimatorTask(nextID, animation, photo, this.top, this.right, this.bottom, this.left, this));

        if (!isDestroy) {
            //若当前没有处于运行状态
            if (this.currentId < 0) {
                this.currentId = nextID;
                AnimatorTask currentTask = this.taskMap.get(nextID);
                LogUtils.d("当前没有运行效果 直接运行", currentTask.id, currentTask.animationStr);
                currentTask.playAnimator(last_image, fast_image);
            }
            //当前正在运行效果   判断是否需要暂停
            else {
                AnimatorTask currentTask = this.taskMap.get(currentId);
                if (currentTask != null) {
                    // The same photo without an animation, while no other task waits, leaves the
                    // current task running; the new task is dropped from the queue.
                    boolean waiting = false;
                    // Example: with currentId 2 and nextID 5, a task 3 or 4 still in the map
                    // counts as waiting, so the new task is kept even if it repeats the same
                    // photo.
                    for (int id = currentId + 1; id < nextID; id++)
                        waiting |= this.taskMap.containsKey(id);
                    if (!waiting && currentTask != null && photo.equals(currentTask.url) && TextUtils.isEmpty(animation)) {
                        this.taskMap.remove(nextID);
                        return;
                    }
                    LogUtils.d("当前效果 正在运行 需要停止", currentTask.id, currentTask.animationStr);
                    // Stopping leads to the current task's taskEnd, which then starts the newest
                    // queued task.
                    currentTask.stopAnimator();
                }
            }
        }
    }

    /**
     * Only logs; the queue and views are left as they are until the next init.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        LogUtils.d("销毁背景图管理器");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onCreate() {
        LogUtils.d("创建界面");
    }
}
