/*
 * Scans the colon-separated directories passed as scanPath on a background thread for mp3, wav,
 * m4a and aac files, reads each file's duration and lists them. A tap rejects names marked "_edit"
 * and tracks over 30 minutes. A track longer than videoTime is returned at once; otherwise it is
 * first copied into the music directory on a worker thread and returned once the copy thread ends.
 * The scan thread fills data, a click stores index, and the copy callback reads both. Every exit,
 * including back press, returns RESULT_OK with a filePath extra, which is empty on back press.
 */
package com.evralix.mvp_view.musicEdit;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evralix.beans.MusicBean;
import com.evralix.config.GduConfig;
import com.evralix.phonedrone.R;
import com.evralix.util.DialogUtils;
import com.evralix.util.SPUtils;
import com.evralix.util.logs.YhLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MusicListActivity extends Activity implements AdapterView.OnItemClickListener{

    private final String  FILEPATH  = "filePath";
    private final int REFERSH_DATA  = 0;               //更新列表

    private final String SCAN_PATH = "scanPath";       //扫描目录
    private final int   REQUEST_CODE_EDIT = 1;         //进入编辑的请求码
    private final String VIDEOTIME = "videoTime";      //录像时长
    private final String ISSHORT = "isShort";          //已选中的文件是否小于录像时长
    private  final int   COPYCOMPLETE = 2;

    private ArrayList<File> fileMusicList;             //用来存File对象

    private ListView lv_music_list;                    //显示搜索文件的listView
    private MusicListAdapter musicListAdapter;
    private ArrayList<MusicBean> data;

    private DialogUtils dialogUtils;
    private int videoTime;


    private int  index;                                           //保存选中的item位置

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_list);

        initView();

    }

    private void initView(){
        lv_music_list = (ListView)findViewById(R.id.lv_music_list);
        dialogUtils = new DialogUtils(this);
        dialogUtils.creatloadDialog(this,"");
        //扫描内存中的文件到listView
        new Thread(new Runnable() {
            @Override
            public void run() {
                data = getData();
                // obtainMessage(what) leaves arg1 at 0, which equals REFERSH_DATA, so the
                // handler's branch runs for this message.
                handler.obtainMessage( REFERSH_DATA).sendToTarget();
            }
        }).start();


        // data is usually still null here while the scan runs; the adapter reports zero rows until
        // the handler calls setData.
        musicListAdapter = new MusicListAdapter(this,data);
        lv_music_list.setAdapter(musicListAdapter);
        lv_music_list.setOnItemClickListener(this);

        if(getIntent()!=null)
        {
            // Compared directly with durations in milliseconds in onItemClick; defaults to 0, so
            // every readable track counts as longer.
            videoTime = getIntent().getIntExtra(VIDEOTIME,0);
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if(msg.arg1 ==  REFERSH_DATA)
            {
                if(data !=null && musicListAdapter!=null)
                {
                    musicListAdapter.setData(data);
                    musicListAdapter.notifyDataSetChanged();
                }
                dialogUtils.cancelDailog();
            }

            return false;
        }
    });

    private ArrayList<MusicBean> getData(){
        String scanPath = getIntent().getStringExtra(SCAN_PATH);
        // Each entry loses its first 8 characters before being appended to the external storage
        // root; an entry shorter than 8 characters makes substring throw.
        String[] path = scanPath.split(":");
        ArrayList<MusicBean> musicdata = new ArrayList<>();

        for(int j = 0; j<path.length; j++) {

            File file = new File(Environment.getExternalStorageDirectory() + "/" + path[j].substring(8));
            // A missing directory is skipped, and the scan goes on with the next entry.
            if(!file.exists())
                continue;
            // Reset per directory so each directory's files are added once; directories listed
            // twice or nested inside one another are scanned again.
            fileMusicList = new ArrayList<>();

            fileScan(file);

            for (int i = 0; i < fileMusicList.size(); i++) {
                MusicBean musicBean = new MusicBean();
                musicBean.setName(fileMusicList.get(i).getName());
                musicBean.setPath(fileMusicList.get(i).getPath());
                long music_time = getMp4Legnth(fileMusicList.get(i).getPath());
                // Milliseconds are truncated to whole seconds for display, e.g. 185500 ms becomes
                // 185 s and "3:5"; an unreadable file's -1 becomes 0 s and "0:0".
                musicBean.setTime(changeTime((int) (music_time*1.0/1000)));
                musicBean.setMilTimme(music_time);
                musicdata.add(musicBean);
            }

        }
        return musicdata;

    }

    //获取音频文件的时长
    private long getMp4Legnth(String filePath){
        // Stays -1 when the retriever throws or returns no duration, so unreadable files get -1
        // ms.
        String time = "-1";
        try
        {
            MediaMetadataRetriever media = new MediaMetadataRetriever();
            try {
                media.setDataSource(filePath);
                time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                media.release();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace(); //获取视频文件不存在时时长为-1
        }
        return time == null ? -1 : Long.parseLong(time);
    }

    /***
     * 扫描sdcard上的文件
     */
    private void fileScan(File file){
        // listFiles returns null for unreadable paths, which are skipped; subdirectories are
        // walked depth-first.
        File[] listFile = file.listFiles();
        if(listFile!=null)
        {
            for(File f : listFile){
                if(f.isDirectory())
                {
                    fileScan(f);
                }
                else if(f.getName().toLowerCase().endsWith(".mp3") || f.getName().toLowerCase().endsWith(".wav")||f.getName().toLowerCase().endsWith(".m4a")||f.getName().toLowerCase().endsWith(".aac"))
                {

                    fileMusicList.add(f);

                }

            }

        }


    }

    /**
     * Formats seconds with no zero padding: 3725 gives "1:2:5" and 125 gives "2:5".
     */
    public String changeTime(int music_time) {
        int up;     //时
        int down = 0;   //分
        int left = music_time%3600;      //剩余分钟和秒
        String end;

        // Exactly 3600 takes the else branch and yields "60:0", not an hours form.
        if(music_time > 3600)
        {
            up = music_time/3600;        //小时
            if(left!=0)                  //已经将小时的部分去除，还剩分钟和秒
            {
                if(left>=60)
                {
                    down = left/60;      //分钟
                    left%=60;            //剩余的秒
                    if(left==0)
                        left=0;
                }
            }
            else
                left = 0;

            end = up+":"+down+":"+left;
        }
        else
        {
            down = music_time/60;
            up = music_time%60;

            end = down+":"+(up == 0 ? 0 : up);
        }

      return end;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

        // Matches names whose part between the first "_" and the next dot is "edit", e.g.
        // "song_edit.mp3"; copies made below start with "_" and end in digits, so they pass this
        // check.
        if( data.get(position).getName().split("_").length>1 && data.get(position).getName().split("_")[1].split("\\.")[0].equals("edit"))
        {
            dialogUtils.createDialogWithSingleBtn(getString(R.string.tip), getString(R.string.Label_ThisMusicHadFilter), getString(R.string.OK));
            return;
        }

        // 1800000 ms is 30 minutes; a track with unreadable duration (-1) passes this check.
        if(data.get(position).getMilTimme() > 1800000L)
        {
            dialogUtils.createDialogWithSingleBtn(getString(R.string.tip), getString(R.string.music_too_long), getString(R.string.OK));
            return;
        }


        // Blocks further taps while a result is pending; the list is never re-enabled because
        // every path here ends in finish().
        lv_music_list.setEnabled(false);
        // The track covers the whole recording, so the original file is returned without a copy.
        if(data.get(position).getMilTimme() > videoTime)
        {
            SPUtils.put(this, "isSelect", true);
            Intent intent = new Intent();
            intent.putExtra(FILEPATH,data.get(position).getPath());
            intent.putExtra(ISSHORT,false);
            setResult(RESULT_OK,intent);
            finish();
        }
        else {

            //先复制文件
            String wavPath = data.get(position).getName();
            String[] str = new File(wavPath).getName().split("\\.");
            String filePath = data.get(position).getPath();
            // The copy goes to the music directory as "_" + name before the first dot + current
            // millis + "." + last segment, e.g. "a.mp3" -> "_a<millis>.mp3".
            String newPath = GduConfig.BaseDirectory + "/" + GduConfig.MusicDirectiry + "/" + "_" + str[0] + System.currentTimeMillis() + "." + str[str.length - 1];
            // The copy runs asynchronously; the result is set in copyFile's callback, and the path
            // returned there is the original file, not newPath.
            copyFile(filePath,newPath);

            dialogUtils.creatloadDialog(this, "");
            SPUtils.put(this, "isSelect", true);
        }

        // The copy callback is posted to the UI thread, which is still inside this method, so
        // index is always set before the callback reads it.
        index = position;

    }

    /***
     * 复制文件
     * @param oldPath  ：当前路径
     * @param newPath  :生成新的路径
     */
    public void copyFile(final String oldPath, final String newPath){
        // The copy uses a 1444-byte buffer. A missing source is skipped silently and exceptions
        // are only logged, so the completion log and the UI callback run in every case.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int byteread = 0;
                    File oldfile = new File(oldPath);
                    if (oldfile.exists()) {
                        InputStream inStream = new FileInputStream(oldPath);
                        try {
                            FileOutputStream fs = new FileOutputStream(newPath);
                            try {
                                byte[] buffer = new byte[1444];
                                while ((byteread = inStream.read(buffer)) != -1) {
                                    fs.write(buffer, 0, byteread);
                                }
                            } finally {
                                fs.close();
                            }
                        } finally {
                            inStream.close();
                        }
                    }
                } catch (Exception e) {
                    YhLog.LogE("复制文件出错");
                    e.printStackTrace();
                }

                YhLog.LogE("复制文件完成");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialogUtils.cancelDailog();

                        Intent intent = new Intent();
                        intent.putExtra(FILEPATH,data.get(index).getPath());


                        // From onItemClick this branch is reached only when the duration is at
                        // most videoTime, so isShort is true there.
                        if(data.get(index).getMilTimme()<=videoTime)
                        {
                            intent.putExtra(ISSHORT,true);
                        }
                        else
                            intent.putExtra(ISSHORT,false);

                        setResult(RESULT_OK,intent);      //传递给目录列表的activity
                        finish();
                    }
                });

            }
        }).start();

    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent();
        // The empty path tells FloderListActivity that nothing was chosen, even though the result
        // code is RESULT_OK.
        intent.putExtra(FILEPATH, "");
        setResult(RESULT_OK, intent);      //传递给目录列表的activity
        super.onBackPressed();

    }
}
