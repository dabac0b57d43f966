/*
 * Full-screen player for one saved video file. The path comes from the "videoPath" extra, and a
 * VideoView with a MediaController plays it at once. The Delete button goes through ConfirmDialog.
 * On confirm the file is deleted and the media scanner is told the path. The videos grid is
 * refreshed only when the delete worked, and the player closes either way.
 */
package insta.com.miniinstasave.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import insta.com.miniinstasave.R;
import insta.com.miniinstasave.c.ConfirmDialog;
import insta.com.miniinstasave.fragment.AppController;
import insta.com.miniinstasave.fragment.SavedVideosFragment;

import java.io.File;

/**
 * Plays the saved video at the "videoPath" extra; Delete removes it after confirming.
 */
public class ViewVideoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_viewer);
        // The extra must be present, because a null path makes the File constructor throw.
        final File videoFile = new File(getIntent().getStringExtra("videoPath"));

        VideoView videoView = findViewById(R.id.videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoFile.getPath());
        videoView.start();

        findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialog.showConfirm(ViewVideoActivity.this, new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        boolean deleted = videoFile.delete();
                        // Runs whether or not the delete succeeded, so the scanner always gets the
                        // path.
                        AppController.removeFromGallery(getApplicationContext(), videoFile, "video/*");
                        // a video whose file could not be deleted stays in the grid
                        if (deleted)
                            SavedVideosFragment.instance.refreshSelected();
                        finish();
                    }
                });
            }
        });
    }
}
