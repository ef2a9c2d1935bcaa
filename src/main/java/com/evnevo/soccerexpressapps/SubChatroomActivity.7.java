package com.evnevo.soccerexpressapps;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.soccerexpressapps.sepp.bean.PostResponse;
import com.evnevo.soccerexpressapps.widget.LinkEnabledEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SubChatroomActivity extends _AbstractADSlideMenuActivity implements ChatroomLeftMenuFragment.ChatroomTypeListener
{
    /**
     * Exactly one of these flags is expected to be true. It decides which chatroom the images are
     * posted to.
     */
    private boolean isMatchChatroom = true;
    private boolean isTeamChatroom = false;
    
    /**
     * -1 means no match is set. Some posting paths skip uploading unless this value is above zero.
     */
    private long intMatchId = -1;
    
    private long intTeamId = -1;
    
    /**
     * An empty value means the comment is not a reply. The user pick result sets it from the
     * USERID extra.
     */
    String replyid = "";

    private LinkEnabledEditText edtComment;
    ListView lvFd;
    
    private PopupWindow popupWindow;
    
    /**
     * Handles returned results. Three request codes lead to an image upload, and one inserts a
     * mention of the picked user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Non-OK results, including cancellations, are ignored entirely. The popup stays open and
        // the comment text is left untouched.
        if (resultCode == Activity.RESULT_OK)
        {
            // Each image branch closes the popup first, so popupWindow must already exist whenever
            // an image result arrives.
            if (requestCode == 4098)
            {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                
                Uri selectedImageUri = data.getData();

                
                String tempPath = getPath(selectedImageUri, _self);
                
                // remote images are posted by path, local files are decoded and uploaded as bytes
                if (tempPath.toLowerCase().startsWith("http:") || tempPath.toLowerCase().startsWith("https:"))
                {
                    BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                    {
                        
                        @Override
                        public void recivedData(PostResponse postResponse)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:　success");

                            // The refresh and the optional message dialog are posted through
                            // _Handler rather than run inside the callback. A dialog appears only
                            // when the server returns a non-empty message.
                            _Handler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    refreshData();
                                    
                                    if (!TextUtils.isEmpty(postResponse.getMessage()))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                        builder.setMessage(postResponse.getMessage());
                                        builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                
                            });
                        }
                        
                        @Override
                        public void onFail(Exception e)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_WHATSCAP:　fail");

                            // error_unknown is the fallback for any exception type not listed
                            // below. An MPassportException carries its own text, which is shown
                            // as-is.
                            String strMessage = getResources().getString(R.string.error_unknown);
                            if (e instanceof MPassportException)
                            {
                                MPassportException ex = (MPassportException) e;
                                strMessage = ex.getErrorMessage();
                            } else if (e instanceof SocketTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof UnknownHostException)
                            {
                                strMessage = getResources().getString(R.string.error_no_network);
                            } else if (e instanceof SocketException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof ConnectTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof HttpHostConnectException)
                            {
                                strMessage = getResources().getString(R.string.error_server_maintain);
                            }
                            
                            // The loading indicator is cleared before the error dialog shows, so
                            // the two are not visible together.
                            dismissLoading();
                            showError("", strMessage, new DialogInterface.OnCancelListener()
                            {
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                        }
                    };
                    
                    // The match and team flags are checked independently, so if both were set the
                    // same image would be posted to both rooms with the same callback.
                    if (isMatchChatroom)
                    {
                        // A match id of -1 means no match is set. In that case nothing is posted
                        // and the callback never fires, so no success or error dialog appears.
                        if (intMatchId > 0)
                            rat.getPassport().chatroomMatchImageChat(intMatchId + "", tempPath, bc);
                        else if (ResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "BUGCHECK, intMatchId lost");
                    }
                    
                    if (isTeamChatroom)
                    {
                        // Team posting sends intTeamId without a range check. The unset value -1
                        // would go out as "-1".
                        rat.getPassport().chatroomTeamImageChat(intTeamId + "", tempPath, bc);
                        
                    }
                } else
                    try
                    {
                        BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                        // The first attempt decodes at full resolution. The loop below raises this
                        // value only when memory runs out.
                        btmapOptions.inSampleSize = 1;
                        btmapOptions.inJustDecodeBounds = false;
                        btmapOptions.inPurgeable = true;
                        int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                        // inMutable only exists from Honeycomb on, so older devices skip it.
                        if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                        {
                            btmapOptions.inMutable = true;
                        }
                        Bitmap bm;
                        // halve the sample size until the bitmap fits in memory
                        while (true)
                        {
                            try
                            {
                                bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
                                break;
                            } catch (OutOfMemoryError e)
                            {
                                e.printStackTrace();
                                // Each doubling quarters the decoded pixel count: 4000x3000 gives
                                // 2000x1500 at 2 and 1000x750 at 4. The loop ends only once
                                // decodeFile returns without running out of memory.
                                btmapOptions.inSampleSize *= 2;
                                continue;
                            }
                        }
                        
                        int nOrientation = 0;
                        try
                        {
                            ExifInterface exif = new ExifInterface(tempPath);
                            
                            String strExifTmp = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                            // A missing orientation tag counts as 1, the unrotated value. Flipped
                            // and transposed values match none of the checks, so they also leave
                            // the angle at 0.
                            int nExifTmp = 1;
                            if (strExifTmp != null)
                                nExifTmp = Integer.parseInt(strExifTmp);
                            
                            if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_90)
                                nOrientation = 90;
                            if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_180)
                                nOrientation = 180;
                            if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_270)
                                nOrientation = 270;
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                        
                        Matrix matrixRotate = new Matrix();
                        // The rotation pivots on the centre, but createBitmap shifts the
                        // transformed result back to the origin of its new bounds, so a 90 or 270
                        // degree turn yields a bitmap with width and height swapped and nothing
                        // clipped.
                        matrixRotate.setRotate(nOrientation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                        // 暫定寬 640
                        if (bm.getWidth() > 640)
                        {
                            // Width and height shrink by the same factor to keep the aspect ratio.
                            // For example, 1280x960 gives scale 0.5 and an output of 640x480.
                            // Images 640 wide or narrower are only rotated, never enlarged.
                            float scale = 640f / (float) bm.getWidth();
                            matrixRotate.postScale(scale, scale);
                        }
                        // Filtering smooths the downscale. The earlier bitmap reference is
                        // replaced by the transformed copy.
                        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
                        
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality argument 100 has no effect. The upload
                        // is the rotated and scaled pixels without recompression loss.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        byte[] byteArray = stream.toByteArray();
                        
                        BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                        {
                            
                            @Override
                            public void recivedData(PostResponse postResponse)
                            {
                                if (ResourceTaker.ISDEBUG)
                                    Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　success");
                                
                                _Handler.post(new Runnable()
                                {
                                    
                                    @Override
                                    public void run()
                                    {
                                        refreshData();
                                        
                                        if (!TextUtils.isEmpty(postResponse.getMessage()))
                                        {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                            builder.setMessage(postResponse.getMessage());
                                            builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int which)
                                                {
                                                    dialog.dismiss();
                                                }
                                            });
                                            builder.show();
                                        }
                                    }
                                    
                                });
                            }
                            
                            @Override
                            public void onFail(Exception e)
                            {
                                if (ResourceTaker.ISDEBUG)
                                    Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　fail");
                                
                                String strMessage = getResources().getString(R.string.error_unknown);
                                if (e instanceof MPassportException)
                                {
                                    MPassportException ex = (MPassportException) e;
                                    strMessage = ex.getErrorMessage();
                                } else if (e instanceof SocketTimeoutException)
                                {
                                    strMessage = getResources().getString(R.string.error_network_timeout);
                                    
                                } else if (e instanceof UnknownHostException)
                                {
                                    strMessage = getResources().getString(R.string.error_no_network);
                                } else if (e instanceof SocketException)
                                {
                                    strMessage = getResources().getString(R.string.error_network_timeout);
                                    
                                } else if (e instanceof ConnectTimeoutException)
                                {
                                    strMessage = getResources().getString(R.string.error_network_timeout);
                                    
                                } else if (e instanceof HttpHostConnectException)
                                {
                                    strMessage = getResources().getString(R.string.error_server_maintain);
                                }
                                
                                dismissLoading();
                                showError("", strMessage, new DialogInterface.OnCancelListener()
                                {
                                    
                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        dialog.dismiss();
                                        
                                    }
                                });
                            }
                        };
                        // Same rule as for remote images: the match id must be positive or the
                        // upload is skipped without any dialog.
                        if (isMatchChatroom) {
                            if (this.intMatchId > 0)
                                rat.getPassport().chatroomMatchImageChat("" + this.intMatchId, byteArray, bc);
                            else if (ResourceTaker.ISDEBUG)
                                Log.d(getClass().getName(), "BUGCHECK, intMatchId lost");
                        }
                        
                        if (isTeamChatroom) {
                            rat.getPassport().chatroomTeamImageChat(String.valueOf(intTeamId), byteArray, bc);
                        }

                    } catch (Exception e1)
                    {
                        e1.printStackTrace();
                    }
            
            } else if (requestCode == 4096)
            {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();
                
                // The picture is looked up in the external storage root by the exact,
                // case-sensitive name temp.jpg. If no file matches, f stays pointing at the
                // directory itself.
                File f = new File(android.os.Environment.getExternalStorageDirectory().toString());
                for (File temp : f.listFiles())
                {
                    if (temp.getName().equals("temp.jpg"))
                    {
                        f = temp;
                        break;
                    }
                }
                
                try
                {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    btmapOptions.inSampleSize = 1;
                    btmapOptions.inJustDecodeBounds = false;
                    btmapOptions.inPurgeable = true;
                    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        btmapOptions.inMutable = true;
                    }
                    Bitmap bm;
                    // Same halving retry as above: each doubling of the sample size quarters the
                    // pixel count.
                    while (true)
                    {
                        try
                        {
                            bm = BitmapFactory.decodeFile(f.getAbsolutePath(), btmapOptions);
                            break;
                        } catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            btmapOptions.inSampleSize *= 2;
                            continue;
                        }
                    }
                    
                    int nOrientation = 0;
                    try
                    {
                        ExifInterface exif = new ExifInterface(f.getAbsolutePath());
                        
                        String strExifTmp = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        int nExifTmp = 1;
                        if (strExifTmp != null)
                            nExifTmp = Integer.parseInt(strExifTmp);
                        
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_90)
                            nOrientation = 90;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_180)
                            nOrientation = 180;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_270)
                            nOrientation = 270;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    Matrix matrixRotate = new Matrix();
                    // Same rotate-then-scale rule as for picked images: the 640 test uses the
                    // width before rotation.
                    matrixRotate.setRotate(nOrientation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                    // 暫定寬 640
                    if (bm.getWidth() > 640)
                    {
                        float scale = 640f / (float) bm.getWidth();
                        matrixRotate.postScale(scale, scale);
                    }
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // PNG ignores the quality value. The bytes are lossless.
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    
                    BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                    {
                        
                        @Override
                        public void recivedData(PostResponse postResponse)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:　success");
                            
                            _Handler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    refreshData();
                                    
                                    if (!TextUtils.isEmpty(postResponse.getMessage()))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                        builder.setMessage(postResponse.getMessage());
                                        builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                
                            });
                            
                        }
                        
                        @Override
                        public void onFail(Exception e)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: REQUEST_CAMERA:　fail");
                            
                            String strMessage = getResources().getString(R.string.error_unknown);
                            if (e instanceof MPassportException)
                            {
                                MPassportException ex = (MPassportException) e;
                                strMessage = ex.getErrorMessage();
                            } else if (e instanceof SocketTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof UnknownHostException)
                            {
                                strMessage = getResources().getString(R.string.error_no_network);
                            } else if (e instanceof SocketException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof ConnectTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof HttpHostConnectException)
                            {
                                strMessage = getResources().getString(R.string.error_server_maintain);
                            }
                            
                            dismissLoading();
                            showError("", strMessage, new DialogInterface.OnCancelListener()
                            {
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                        }
                    };

                    if (isMatchChatroom)
                    {
                        // Match posting needs a positive id. Otherwise only a debug line is
                        // written.
                        if (intMatchId > 0)
                            rat.getPassport().chatroomMatchImageChat(intMatchId + "", byteArray, bc);
                        else if (ResourceTaker.ISDEBUG)
                            Log.d(getClass().getName(), "BUGCHECK, intMatchId lost");
                    }
                    
                    if (isTeamChatroom)
                    {
                        rat.getPassport().chatroomTeamImageChat(intTeamId + "", byteArray, bc);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (requestCode == 4097)
            {
                if (popupWindow.isShowing())
                    popupWindow.dismiss();

                Uri selectedImageUri = data.getData();

                // MEDIA GALLERY
                String tempPath = getPath(selectedImageUri, _self);
                
                // Extras are only walked for debug logging. Nothing from them is used in the
                // upload.
                Bundle bundle = data.getExtras();
                for (String key : bundle.keySet())
                {
                    Object value = bundle.get(key);
                    if (ResourceTaker.ISDEBUG)
                        Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　" + key + ", " + value.toString());
                }
                
                if (ResourceTaker.ISDEBUG)
                    Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　" + selectedImageUri);
                
                try
                {
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();
                    btmapOptions.inSampleSize = 1;
                    btmapOptions.inJustDecodeBounds = false;
                    btmapOptions.inPurgeable = true;
                    int currentApiVersion = android.os.Build.VERSION.SDK_INT;
                    if (currentApiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB)
                    {
                        btmapOptions.inMutable = true;
                    }
                    Bitmap bm;
                    // Same halving retry: sample sizes go 1, 2, 4 and so on until a decode
                    // finishes without running out of memory.
                    while (true)
                    {
                        try
                        {
                            bm = BitmapFactory.decodeFile(tempPath, btmapOptions);
                            break;
                        } catch (OutOfMemoryError e)
                        {
                            e.printStackTrace();
                            btmapOptions.inSampleSize *= 2;
                            continue;
                        }
                    }
                    
                    int nOrientation = 0;
                    try
                    {
                        ExifInterface exif = new ExifInterface(tempPath);
                        
                        String strExifTmp = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        int nExifTmp = 1;
                        if (strExifTmp != null)
                            nExifTmp = Integer.parseInt(strExifTmp);
                        
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_90)
                            nOrientation = 90;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_180)
                            nOrientation = 180;
                        if (nExifTmp == ExifInterface.ORIENTATION_ROTATE_270)
                            nOrientation = 270;
                    } catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    Matrix matrixRotate = new Matrix();
                    // Rotation is about the centre and the scale factor comes from the unrotated
                    // width, as above.
                    matrixRotate.setRotate(nOrientation, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                    // 暫定寬 640
                    if (bm.getWidth() > 640)
                    {
                        float scale = 640f / (float) bm.getWidth();
                        matrixRotate.postScale(scale, scale);
                    }
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrixRotate, true);
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();
                    
                    BasicCallBack<PostResponse> bc = new BasicCallBack<PostResponse>()
                    {
                        
                        @Override
                        public void recivedData(PostResponse postResponse)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　success");
                            
                            _Handler.post(new Runnable()
                            {
                                
                                @Override
                                public void run()
                                {
                                    refreshData();
                                    
                                    if (!TextUtils.isEmpty(postResponse.getMessage()))
                                    {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(_self);
                                        builder.setMessage(postResponse.getMessage());
                                        builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                dialog.dismiss();
                                            }
                                        });
                                        builder.show();
                                    }
                                }
                                
                            });
                        }
                        
                        @Override
                        public void onFail(Exception e)
                        {
                            if (ResourceTaker.ISDEBUG)
                                Log.i(getClass().getSimpleName(), "log: SELECT_FILE:　fail");
                            
                            String strMessage = getResources().getString(R.string.error_unknown);
                            if (e instanceof MPassportException)
                            {
                                MPassportException ex = (MPassportException) e;
                                strMessage = ex.getErrorMessage();
                            } else if (e instanceof SocketTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof UnknownHostException)
                            {
                                strMessage = getResources().getString(R.string.error_no_network);
                            } else if (e instanceof SocketException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof ConnectTimeoutException)
                            {
                                strMessage = getResources().getString(R.string.error_network_timeout);
                                
                            } else if (e instanceof HttpHostConnectException)
                            {
                                strMessage = getResources().getString(R.string.error_server_maintain);
                            }
                            
                            dismissLoading();
                            showError("", strMessage, new DialogInterface.OnCancelListener()
                            {
                                
                                @Override
                                public void onCancel(DialogInterface dialog)
                                {
                                    dialog.dismiss();
                                    
                                }
                            });
                        }
                    };

                    // This path posts to the match chatroom without the positive-id check used
                    // elsewhere.
                    if (isMatchChatroom)
                    {
                        rat.getPassport().chatroomMatchImageChat(intMatchId + "", byteArray, bc);
                    }
                    
                    if (isTeamChatroom)
                    {
                        rat.getPassport().chatroomTeamImageChat(intTeamId + "", byteArray, bc);
                    }

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else if (requestCode == 8192) {
                // The username becomes both the stored mention pattern and the "@" text placed at
                // the start of the comment.
                String usrname = data.getStringExtra("USERNAME");
                // The watcher is detached while the mention is inserted so that this edit does not
                // trigger its own handling. It is reattached only after the links are gathered.
                edtComment.removeTextChangedListener(textWatcher);
                Editable editable = edtComment.getText();
                // replace an existing mention at the start with the newly picked user
                if (!TextUtils.isEmpty(replyid)) {
                    if (editable.toString().startsWith(edtComment.getMentionPattern())) {
                        editable.delete(0, edtComment.getMentionPattern().length());
                    }
                }
                // The pattern is stored before the insert so that gatherLinksForText below sees
                // the new name.
                edtComment.setMentionPattern(usrname);
                // Only one space separates the mention from the text that follows. " hello"
                // becomes "@bob hello", and "hello" also becomes "@bob hello".
                if(editable.toString().startsWith(" ")) {
                    editable.insert(0, "@"+usrname);
                } else {
                    editable.insert(0, "@"+usrname+" ");
                }
                edtComment.gatherLinksForText();
                edtComment.addTextChangedListener(textWatcher);
                lvFd.setVisibility(View.GONE);
                // replyid is updated last, after the text edit, so the removal check above
                // compares against the previous reply target.
                replyid = data.getStringExtra("USERID");
                
                // Posting to the view defers the keyboard and cursor work until the view has
                // handled the text change.
                edtComment.post(new Runnable() {

                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(edtComment, InputMethodManager.SHOW_IMPLICIT);
                            // The cursor goes one position before the end. For "@bob hello"
                            // (length 10) it sits at index 9.
                            edtComment.setSelection(edtComment.getText().toString().length()-1);
                            edtComment.requestFocus();
                        }
                    }

                });
            }
        }
    }
}
