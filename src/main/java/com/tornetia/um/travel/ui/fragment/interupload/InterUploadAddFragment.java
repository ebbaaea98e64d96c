/*
 * Captures a photo with the system camera, keeps the latest usable location fix, and posts the
 * photo, fix, note and device identifier as a multipart form to the upload service. Tapping the
 * photograph button checks permissions and calls takePhoto, which picks a file and uri for the
 * camera to write into. onActivityResult then decodes that uri at half screen size into bitmap and
 * shows it. The location listener overwrites location with each accepted fix. The upload menu item
 * runs an AsyncTask whose UI step shows the server message and, on a positive result code, returns
 * RESULT_OK and goes back.
 */
package com.tornetia.um.travel.ui.fragment.interupload;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.google.common.collect.Sets;
import com.tornetia.um.travel.R;
import com.tornetia.um.travel.core.Servers;
import com.tornetia.um.travel.image.ImageResizer;
import com.tornetia.um.travel.map.MapUtils;
import com.tornetia.um.travel.ui.fragment.BaseFragment;
import com.tornetia.um.travel.util.PermissionUtils;
import com.tornetia.um.travel.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InterUploadAddFragment extends BaseFragment {

    /**
     * Both request codes are 1, but they never collide because one is matched in onActivityResult
     * and the other in onRequestPermissionsResult.
     */
    static final int CAMERA_REQUEST = 1;
    static final int PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * One client is reused for every upload started from this fragment.
     */
    final OkHttpClient client = new OkHttpClient();
    /**
     * Stays null until a photo comes back from the camera; the upload item refuses to run while it
     * is null.
     */
    Bitmap bitmap = null;
    /**
     * Set by takePhoto before the camera starts and read again in onActivityResult, so it is saved
     * in the instance state in case the fragment is recreated in between.
     */
    Uri uri = null;
    ImageView photo;
    /**
     * Last accepted fix; doInBackground reads it, and a null value produces a local error result
     * instead of a request.
     */
    BDLocation location;
    EditText note;
    ProgressDialog progressDialog;
    AsyncTask<Void, Integer, JSONObject> task;
    LocationClient locationClient;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restoring uri lets onActivityResult still decode the file the camera wrote after this
        // fragment was recreated.
        if (savedInstanceState != null) {
            uri = savedInstanceState.getParcelable("uri");
            bitmap = savedInstanceState.getParcelable("image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interupload_add, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressDialog = new ProgressDialog(getContext());
        // The user can dismiss the dialog, but the upload task keeps running.
        progressDialog.setCancelable(true);

        photo = (ImageView) view.findViewById(R.id.interupload_add_photo);

        photo.setImageBitmap(bitmap);

        view.findViewById(R.id.interupload_add_photograph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera starts here only when the check passes; the same request code is
                // handled in onRequestPermissionsResult, which retries takePhoto once the grant is
                // verified.
                if (PermissionUtils.checkPermissions(getActivity(), PERMISSIONS_REQUEST_CAMERA, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    takePhoto();
                }
            }
        });

        note = (EditText) view.findViewById(R.id.interupload_add_note);

        locationClient = MapUtils.newLocationClient(getContext(), 30 * 1000);
        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {

                // Only GPS, network and offline fixes are accepted as a usable location
                if (location.getLocType() == BDLocation.TypeServerError) {
                    // A rejected fix leaves the previous location untouched, so an earlier good
                    // fix is still used for the upload.
                    Toast.makeText(InterUploadAddFragment.this.getContext(), "请您检查是否禁用获取位置信息权限，尝试重新请求定位！", Toast.LENGTH_LONG).show();
                } else if (!Sets.newHashSet(BDLocation.TypeGpsLocation, BDLocation.TypeNetWorkLocation, BDLocation.TypeOffLineLocation).contains(location.getLocType())) {
                    Toast.makeText(InterUploadAddFragment.this.getContext(), "位置信息获取失败，请重试！", Toast.LENGTH_LONG).show();
                } else {
                    // Each later accepted fix replaces the stored one, so the upload sends the
                    // most recent position.
                    InterUploadAddFragment.this.location = location;
                }

            }

            @Override
            public void onConnectHotSpotMessage(String s, int i) {

            }
        });
        // Started for the lifetime of the view and stopped in onDestroyView.
        locationClient.start();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Item id 0 is the case that onOptionsItemSelected matches to start the upload.
        MenuItem item = menu.add(Menu.NONE, 0, Menu.NONE, "上传");

        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            case 0: {
                if (bitmap == null) {
                    Toast.makeText(getContext(), "请先拍照", Toast.LENGTH_SHORT).show();
                    break;
                }

                Utils.closeKeyboard(getActivity());

                // The note is read on the UI thread before the task starts, so the background step
                // never touches the EditText.
                final String noteText = note.getText().toString();

                task = new AsyncTask<Void, Integer, JSONObject>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        progressDialog.setMessage("正在上传，请稍后");
                        progressDialog.show();
                    }

                    @Override
                    protected JSONObject doInBackground(Void... params) {

                        JSONObject result = null;

                        // With no fix, a local result with a negative code is built; onPostExecute
                        // shows its message and, because the code is not above zero, stays on this
                        // screen.
                        if (location == null) {
                            result = new JSONObject();
                            try {
                                result.put("result", -10010);
                                result.put("message", "无法获取位置信息");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                ByteArrayOutputStream output = new ByteArrayOutputStream();
                                // The bitmap was already scaled down in onActivityResult, so
                                // quality 100 only sets JPEG compression, not the image size.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
                                byte[] bytes = output.toByteArray();
                                // The current time in milliseconds becomes the file name of the
                                // image part, in the form millis plus ".jpg".
                                long time = System.currentTimeMillis();
                                RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                                        .addFormDataPart("sn", Utils.getIMEI(getContext()))
                                        .addFormDataPart("address", MapUtils.buildAddress(location.getAddress()))
                                        .addFormDataPart("lat", String.valueOf(location.getLatitude()))
                                        .addFormDataPart("lon", String.valueOf(location.getLongitude()))
                                        .addFormDataPart("image", time + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), bytes))
                                        .addFormDataPart("note", noteText)
                                        .build();
                                Request request = new Request.Builder()
                                        .url(Servers.get(Servers.SERVICE) + "/inteupd/image/upload")
                                        .post(body)
                                        .build();
                                Response response = client.newCall(request).execute();
                                // A non-2xx response is closed and turned into an exception; the
                                // catch below leaves result null, which onPostExecute reports as a
                                // failed upload.
                                if (!response.isSuccessful()) {
                                    response.close();
                                    throw new IOException("Unexpected code " + response);
                                }

                                // An unreadable or non-JSON body also lands in the catch and
                                // leaves result null.
                                result = new JSONObject(response.body().string());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        return result;
                    }

                    @Override
                    protected void onPostExecute(JSONObject result) {
                        // The dialog is dismissed before any outcome is reported, on both the
                        // success and the failure path.
                        progressDialog.dismiss();

                        if (result == null) {
                            Toast.makeText(getContext(), "上传失败", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Toast.makeText(getContext(), result.getString("message"), Toast.LENGTH_SHORT).show();
                                int resultCode = result.getInt("result");
                                // Any positive server result counts as success; RESULT_OK is what
                                // makes the list screen reload its items.
                                if (resultCode > 0) {
                                    getActivity().setResult(Activity.RESULT_OK);
                                    getActivity().onBackPressed();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // The task is kept in a field so onDestroyView can cancel it.
                task.execute();
                break;
            }
        }

        // The superclass value is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancelled capture leaves the previous bitmap and preview unchanged.
        if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            DisplayMetrics displayMetrics = Utils.getDisplayMetrics(getActivity());
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;
            // The decode target is half the display size; on a 1080 by 1920 screen the requested
            // bounds are 540 by 960.
            bitmap = ImageResizer.decodeUri(getContext(), uri, width/2, height/2);

            photo.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("uri", uri);
        // The bitmap itself is stored in the bundle so the preview survives recreation without
        // decoding the file again.
        outState.putParcelable("image", bitmap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CAMERA:
                // The camera is opened only when verifyPermission accepts the grant results;
                // otherwise nothing happens.
                if (PermissionUtils.verifyPermission(grantResults)) {
                    takePhoto();
                }
                break;
        }
    }

    private void takePhoto() {
        // Photos go into an "images" folder at the external storage root, created on first use.
        File directory = new File(Environment.getExternalStorageDirectory(), "images");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // A millisecond timestamp gives each capture its own file name.
        File image = new File(directory, System.currentTimeMillis() + ".jpg");
        // When Utils.hasN() is true, the camera receives a content uri from the FileProvider with
        // this authority; otherwise it receives a plain file uri.
        if (Utils.hasN()) {
            uri = FileProvider.getUriForFile(getContext(), "com.tornetia.um.travel.provider", image);
        } else {
            uri = Uri.fromFile(image);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full image to uri instead of returning a small
        // thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    public void onDestroyView() {
        if (task != null) {
            // After cancellation AsyncTask skips onPostExecute, so no toast or navigation runs
            // against a destroyed view.
            task.cancel(true);
        }

        // Pairs with the start call in onViewCreated so location updates stop with the view.
        locationClient.stop();

        super.onDestroyView();
    }

    /**
     * Reads the DATA column of the first row returned for the uri; the cursor is closed in finally
     * even when the query or the column lookup throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
