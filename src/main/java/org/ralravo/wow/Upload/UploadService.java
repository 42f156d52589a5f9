/*
 * Android service that takes upload requests by intent, turns each request into an upload job and
 * shows a progress notification for it. onCreate takes the provider from the global upload
 * manager. onStart reads the entry for ACTION_ADD_TO_UPLOAD, and addToUploadQueue starts the job
 * only if the provider queued it. A single shared listener creates the notification when a job
 * starts, updates it on progress, and at the end either reports failure or hands the job to the
 * provider as completed. Each notification is keyed by the start id of the onStart call that
 * created the job.
 */
package org.ralravo.wow.Upload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.util.HashMap;

import org.ralravo.wow.Interface.TransferJob;
import org.ralravo.wow.Interface.TransferJobListener;
import org.ralravo.wow.Interface.TransferProvider;
import org.ralravo.wow.Lib.GlobalData;
import org.ralravo.wow.Lib.LogFile;
import org.ralravo.wow.MainActivity_New;
import org.ralravo.wow.R;

public class UploadService extends Service
{
    /**
     * Intent action and extra key that callers must use to request an upload from this service.
     */
    public final static String ACTION_ADD_TO_UPLOAD = "add_to_upload";
    public static final String EXTRA_UPLOADLIST_ENTRY = "uploadlist_entry";

    private TransferProvider mUploadProvider;
    private NotificationManager mNotificationManager = null;

    @Override
    public IBinder onBind(Intent intent)
    {
        // Returning null makes the service unbindable; it is driven only by start intents.
        return null;
    }

    private void notificationInit()
    {
        mNotificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
    }

    public void onCreate()
    {
        super.onCreate();

        LogFile.v("UploadService.onCreate");

        // The provider comes from the global manager, so this service and the rest of the app
        // share the same queued and completed lists.
        mUploadProvider = GlobalData.getUploadManager().getProvider();

        notificationInit();
    }

    @Override
    public void onStart(Intent intent, int startId)
    {
        // Each start id received here is passed into the job and later reused as its notification
        // id.
        super.onStart(intent, startId);

        // A null intent carries no request and is ignored.
        if (intent != null)
        {
            final String action = intent.getAction();

            LogFile.v("UploadService.onStart - " + action);

            if (action.equals(ACTION_ADD_TO_UPLOAD))
            {
                // The extra must hold a serialized TransferListEntry, because it is cast directly.
                TransferListEntry entry = (TransferListEntry) intent.getSerializableExtra(EXTRA_UPLOADLIST_ENTRY);
                addToUploadQueue(entry, startId);
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        LogFile.v("UploadService.onDestroy");
    }

    public void addToUploadQueue(TransferListEntry entry, final int startId)
    {
        TransferJob uploadJob = new UploadJob(entry, startId);
        // The listener is attached and the job started only if queueTransfer accepted it; a
        // duplicate or a database refusal leaves the job unstarted.
        if (mUploadProvider.queueTransfer(uploadJob))
        {
            uploadJob.setListener(mUploadJobListener);
            uploadJob.start();
        }
    }

    /**
     * Maps each started job to its notification so the progress and end callbacks can update or
     * cancel the same one.
     */
    HashMap<TransferJob, Notification> notifyMap = new HashMap<TransferJob, Notification>();
    private TransferJobListener mUploadJobListener = new TransferJobListener()
    {
        public void transferEnded(TransferJob job)
        {
            // Progress below 100 at the end counts as failure: only an "upload failed" toast is
            // shown and transferCompleted is not called, so the provider keeps the job queued.
            if (job.getProgress() < 100)
            {
                Toast.makeText(GlobalData.getContext(), "上传失败", Toast.LENGTH_LONG).show();
            }
            else
            {
                mUploadProvider.transferCompleted(job);
                LogFile.d("WOW.Upload.UploadService", "上传完毕");
            }

            Notification notification = notifyMap.get(job);
            // Cancels by the same start id that transferStarted used to post the notification.
            if (notification != null)
                mNotificationManager.cancel(job.getStartId());
        }

        public void transferStarted(TransferJob job)
        {
            Intent intent = new Intent(UploadService.this, MainActivity_New.class);
            Notification notification = new Notification();
            // Tapping the notification opens MainActivity_New; the pending intent is immutable.
            notification.contentIntent = PendingIntent.getActivity(UploadService.this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            //通知图标
            notification.icon = R.drawable.ic_launcher;
            //通知提示
            notification.tickerText = "开始上传";
            notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_process);
            TransferListEntry entry = job.getTransferlistEntry();
            // Newlines are stripped from the title so the text fits one line; the bar starts at 0
            // of a maximum of 100.
            notification.contentView.setTextViewText(R.id.content_view_text1, "上传任务：" + entry.getTitle().replace("\n", "") + "0%");
            notification.contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);
            mNotificationManager.notify(job.getStartId(), notification);

            notifyMap.put(job, notification);
        }

        public void transferProgress(TransferJob job, int progress)
        {
            Notification notification = notifyMap.get(job);
            TransferListEntry entry = job.getTransferlistEntry();
            //修改当前通知栏UI的进度显示
            notification.contentView.setTextViewText(R.id.content_view_text1, "上传任务：" + entry.getTitle().replace("\n", "") + " " + progress + "%");
            notification.contentView.setProgressBar(R.id.content_view_progress, 100, progress, false);
            mNotificationManager.notify(job.getStartId(), notification);
        }
    };

    public void notifyScanCompleted()
    {
        // Stops the service only when the provider has no queued uploads left.
        if (mUploadProvider.getQueuedTransfers().size() == 0)
            stopSelf();
    }
}
