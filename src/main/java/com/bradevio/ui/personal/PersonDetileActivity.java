/*
 * Shows and edits the user's profile: nickname, mobile and avatar. Work that reaches the server
 * runs on plain threads through PersonMediator, and the results come back to the main thread
 * through the handler. Message code 1 fills in the loaded profile, 100 confirms a rename and 101
 * confirms a new avatar. An avatar change is a chain of activity results: the camera or gallery
 * (REQUEST_CAMERA or REQUEST_LOCAL) leads to CutActivity (REQUEST_ZOOM), the cropped file is
 * uploaded, and the returned URL is saved to the profile. A rename returns through FIX_NAME.
 */
package com.bradevio.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.PhotoBean;
import com.bradevio.ui.bean.UserBean;
import com.bradevio.util.BitmapUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;
import com.bradevio.view.RoundImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.ClientProtocolException;

public class PersonDetileActivity extends ActivitySuport {
    private SharePreferenceUtil util;
    private TextView nameText;
    private TextView phoneText;
    private RelativeLayout nameLayout;
    private RelativeLayout numberLayout;
    private String token;
    private AsyncImageLoader imageLoader;
    /**
     * The new nickname from FIX_NAME, set on the main thread before the rename thread starts and
     * read again by handler case 100.
     */
    private String fixname;
    // 拍照获取图片
    public static final int REQUEST_CAMERA = 11;
    // 本地相册获取图片
    public static final int REQUEST_LOCAL = 22;
    // 裁剪图片
    public static final int REQUEST_ZOOM = 33;
    // 修改昵称
    public static final int FIX_NAME = 44;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Path of the file that the camera was told to write into, set by createImageFile and read by
     * handleCameraPhoto.
     */
    private String mCurrentPhotoPath = null;
    private RoundImageView personimage;
    private PersonMediator mediator = new PersonMediator();
    /**
     * Path of the cropped image returned by CutActivity; after a successful upload, case 101
     * stores it and shows it.
     */
    private String personAvatarPath;
    /**
     * Server URL cut from the upload response and sent to the profile update.
     */
    private String getHttpUrl;
    // The avatar shown after an upload; released when the screen is destroyed.
    private Bitmap personbitmap;

    @SuppressWarnings("unused")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detile);
        util = new SharePreferenceUtil(this);
        // An optional local image path passed by the caller; if present and decodable, it is shown
        // with rounded corners before the profile loads.
        String imag = this.getIntent().getStringExtra("newimage");
        TextView tv = (TextView) findViewById(R.id.regist_tv_title);
        imageLoader = AsyncImageLoader.getInstance();
        tv.setText(getResources().getString(R.string.person_detail));
        ImageView imageview = (ImageView) findViewById(R.id.regist_text_back);
        nameText = (TextView) findViewById(R.id.person_nickeName);
        phoneText = (TextView) findViewById(R.id.person_tel);
        token = SharePreferenceUtil.getToken(this);
        nameLayout = (RelativeLayout) findViewById(R.id.person_reste_name);
        numberLayout = (RelativeLayout) findViewById(R.id.person_reste_tel_number);
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(PersonDetileActivity.this, PersonFixNameActivt.class);
                startActivityForResult(itt, FIX_NAME);
            }
        });
        numberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itt = new Intent(PersonDetileActivity.this, PersonFixNumberActivity.class);
                // Android delivers no result for a negative request code, so this launch behaves
                // like startActivity and onActivityResult is not called for it.
                startActivityForResult(itt, -1);
            }
        });
        personimage = (RoundImageView) findViewById(R.id.c_imageview);
        if (imag != null) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            Bitmap bitmapa = BitmapFactory.decodeFile(imag, newOpts);
            if (bitmapa != null) {
                personimage.setImageBitmap(BitmapUtil.getRoundedCornerBitmap(bitmapa));
            }
        }
        imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.person_avatar_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is reloaded on every resume on a worker thread, because the mediator call
        // blocks on the network.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If it throws, no message is sent, so the screen keeps whatever it showed
                    // before.
                    UserBean user = mediator.getPersonDetail(token);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = user;
                    handler.sendMessage(msg);
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Runs on the main thread, so every view and preference update from the worker threads happens
     * here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                UserBean user = (UserBean) msg.obj;
                if (user != null) {
                    // The nickname is shown unless it is null or empty, then the mobile number is
                    // used; the phone row always shows the mobile.
                    if (user.getNick_name() != null && !user.getNick_name().equals("")) {
                        nameText.setText(user.getNick_name());
                    } else {
                        nameText.setText(user.getMobile());
                    }
                    phoneText.setText(user.getMobile());
                    if (user.getAvator_url() != null) {
                        imageLoader.setmageView(user.getAvator_url(), personimage, R.drawable.img_person_detail);
                    }
                }
                break;
            case 100:
                // Runs after the server accepted the rename; the new name is also saved so
                // PersonCenterFragment shows it on its next resume.
                nameText.setText(fixname);
                util.setNickName(fixname);
                break;
            case 101:
                // The local cropped path, not the server URL, is stored as the avatar, so
                // PersonCenterFragment decodes it from disk because it lacks "http".
                util.setAvateUrl(personAvatarPath);
                // Kept in the field so onDestroy can recycle it.
                personbitmap = BitmapFactory.decodeFile(personAvatarPath);
                personimage.setImageBitmap(personbitmap);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 用完释放bitmap
        if (null != personbitmap && !personbitmap.isRecycled()) {
            personbitmap.recycle();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result ends handling for every request code.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // The camera is handled before the null-data check because the photo was written to
        // mCurrentPhotoPath, so the result intent is not needed.
        if (requestCode == REQUEST_CAMERA) {
            handleCameraPhoto();
        }
        // Every other branch reads from the result intent, so they are skipped when it is missing.
        if (data == null) {
            return;
        }
        if (requestCode == REQUEST_LOCAL) {
            handleLocalPhoto(data);
        }
        if (requestCode == REQUEST_ZOOM && resultCode == RESULT_OK) {
            personAvatarPath = data.getStringExtra("newimage");// 获取上个页面传回的数据
            // An upload starts only for a non-empty path.
            if (personAvatarPath != null && !(personAvatarPath).equals("")) {
                PhotoBean photoBean = new PhotoBean();
                photoBean.setUrl(personAvatarPath);
                uploadPhotos(photoBean);
            }
        }
        if (requestCode == FIX_NAME && resultCode == RESULT_OK) {
            fixname = data.getStringExtra("fixname");// 获取上个页面传回的数据
            // The rename is sent on a worker thread; message 100 confirms it.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mediator.fixPersonDetail(token, fixname, null);
                        Message msg = new Message();
                        msg.what = 100;
                        handler.sendMessage(msg);
                    } catch (ClientProtocolException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
            // The new name is shown at once, before the server answers; if the request fails, the
            // text stays but preferences are not updated.
            nameText.setText(fixname);
        }

    }

    /**
     * 创建弹框
     */
    public void start() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Option 0 of the list takes a photo and option 1 picks one from the gallery; any other
        // index does nothing.
        builder.setItems(R.array.upload_avatar, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera is launched only if some app can handle the capture intent.
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ex) {
                            Log.e("dispatchTakePictureIntent", ex.getMessage());
                        }
                        // If the file could not be created, only a log entry is left and no camera
                        // is opened.
                        if (photoFile != null) {
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                            startActivityForResult(intent, REQUEST_CAMERA);
                        }
                    }
                    break;
                case 1:
                    // Lets the user pick any image type from external media.
                    Intent intent1 = new Intent(Intent.ACTION_PICK, null);
                    intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                    startActivityForResult(intent1, REQUEST_LOCAL);
                    break;

                default:
                    break;
                }
            }

        });
        builder.create().show();
    }

    // upload file
    private PhotoBean uploadPhotos(final PhotoBean photo) {
        // Sends the compressed image together with the access token. The PhotoBean is returned at
        // once; its http URL is set only later, in onSuccess.
        FinalHttp fh = new FinalHttp();
        AjaxParams params = new AjaxParams();
        params.put("access_token", token);
        ByteArrayInputStream inputStream = BitmapUtil.compressImage(photo.getUrl());
        // Sends the image stream as the multipart part "foo[0]", with the local path as its file
        // name.
        params.put("foo[0]", inputStream, photo.getUrl());
        fh.post(urlconfig.HTTPTITLE + "fileupload/avatars", params, new AjaxCallBack<Object>() {
            @Override
            public void onStart() {
            }
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                Log.i("Info", "地址成功==" + t);
                String path = t.toString();
                getHttpUrl = new String();
                // Keeps the text between the first and the last double quote, so a body of "a.jpg"
                // gives a.jpg; a body with no quote makes substring throw.
                getHttpUrl = path.substring(path.indexOf("\"") + 1, path.lastIndexOf("\""));// 截取字符串，去掉指定字符
                photo.setHttpurl(getHttpUrl);
                Log.i("Info", "地址成功==" + getHttpUrl);
                // The profile update blocks, so it runs on its own thread; message 101 then stores
                // and shows the avatar.
                Thread t1 = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mediator.fixPersonDetail(token, null, getHttpUrl);
                            Message msg = new Message();
                            msg.what = 101;
                            handler.sendMessage(msg);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                t1.start();
            }
            @Override
            public void onFailure(Throwable t, String strMsg) {
                Log.i("Info", "请求失败==" + t);
            }
        });
        return photo;
    }

    /**
     * Creates an empty JPEG file in the public Pictures directory for the camera to fill.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is "JPEG" followed by the formatted time; createTempFile adds a unique number
        // before ".jpg".
        String imageFileName = "JPEG" + timeStamp;
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        // Saved for handleCameraPhoto, which reads it after the camera returns.
        mCurrentPhotoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    private void handleLocalPhoto(Intent data) {
        // Tries the MediaStore path first, then falls back to the URI's own path.
        Uri uri = data.getData();
        String imagePath = null;
        if (uri != null) {
            imagePath = getPathFromUri(uri);
        }

        if (imagePath == null && uri != null) {
            imagePath = uri.getPath();
        }
        // With no usable path, nothing is opened and the chain ends here.
        if (imagePath != null) {
            Intent intent = new Intent(PersonDetileActivity.this, CutActivity.class);
            intent.putExtra("path", imagePath);
            startActivityForResult(intent, REQUEST_ZOOM);
        }
    }

    private void handleCameraPhoto() {
        // Does nothing if no capture file was created for this activity instance.
        if (mCurrentPhotoPath != null) {
            Intent intent = new Intent(PersonDetileActivity.this, CutActivity.class);
            intent.putExtra("path", mCurrentPhotoPath);
            startActivityForResult(intent, REQUEST_ZOOM);
        }
    }

    private String getPathFromUri(Uri uri) {
        // Asks only for the DATA column, which holds the file path of the image.
        String[] proj = { MediaStore.Images.Media.DATA };

        Cursor actualimagecursor = getContentResolver().query(uri, proj, null, null, null);

        String imagePath = null;
        if (actualimagecursor != null) {
            int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // Only the first row is read, if there is one with the column, and the cursor is closed
            // afterwards.
            if (actualimagecursor.moveToFirst() && actual_image_column_index >= 0) {
                imagePath = actualimagecursor.getString(actual_image_column_index);
            }
            if (actualimagecursor != null) {
                actualimagecursor.close();
            }
        }
        // Null when the query returns no cursor, no row or no DATA column.
        return imagePath;
    }
}
