/*
 * Lets the user write a comment on the book whose id arrives in the launching intent, posts it to
 * the server and reports the outcome in a modal dialog. onCreate wires the submit button and reads
 * the id. submit checks the text and the connection, then sends a form map asynchronously. Both
 * response callbacks end in showDlg, which on success closes the page once the user taps OK.
 */
package com.renmelio.books.fastread.doudou.module.book.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import okhttp3.ResponseBody;

import com.renmelio.books.fastread.doudou.R;
import com.renmelio.books.fastread.doudou.module.book.retrofit.BookService;
import com.renmelio.books.fastread.doudou.module.book.retrofit.requestparams.ComentRequestParams;
import com.renmelio.common.fastread.doudou.base.baseui.BaseActivity;
import com.renmelio.common.fastread.doudou.common.net.retrofit.RetrofitHelper;
import com.renmelio.common.fastread.doudou.common.util.NetUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
  EditText editInfo;
  Button submit;
  String mBookId;
  /**
   * Holds the most recently shown dialog; the OK listener dismisses through this field, so a
   * dialog shown before the previous one is confirmed takes over the reference.
   */
  AlertDialog mDialog;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_book_comment_layout);
    editInfo = findViewById(R.id.edit_info);
    submit = findViewById(R.id.submit);
    submit.setOnClickListener(v -> submit());
    setTitle("评论");
    parseIntent();
  }

  private void parseIntent() {
    Intent intent = getIntent();
    // Stays null when the caller passed no "book_id" extra, and is then put into the request map
    // unchecked.
    mBookId = intent.getStringExtra("book_id");
  }

  private void submit() {
    String content = editInfo.getText().toString();
    // Only an empty string is rejected; text made only of spaces passes and is sent.
    if (TextUtils.isEmpty(content)) {
      showDlg("评论内容不能为空！", false);
      return;
    }
    if (!NetUtils.isNetworkAvailable(this)) {
      showDlg("网络错误/网络无法连接", false);
      return;
    }
    BookService service =
        RetrofitHelper.getInstance().createService(BookService.class);
    ComentRequestParams params = new ComentRequestParams();
    params.book_id = mBookId;
    params.comment_content = content;
    Map<String, String> map = new HashMap<>();
    map.put("book_id", mBookId);
    map.put("comment_content", content);
    // Fixed at "0" for every comment sent from this page.
    map.put("parent_id", "0");
    // Only a successful response whose status code is 0 (as BaseObserver reads it) shows the
    // success dialog, which closes the page.
    service.submit(map).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        boolean success = response.isSuccessful();
        try {
          // The && short-circuits, so the body is read only for a 2xx response; a missing
          // "result", "status" or "code" key throws JSONException and counts as failure.
          success = success && new JSONObject(response.body().string())
              .getJSONObject("result").getJSONObject("status").getInt("code") == 0;
        } catch (IOException | JSONException e) {
          success = false;
        }
        showDlg(success ? "评论成功！" : "评论失败！", success);
      }

      @Override
      public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Reached on network errors or cancellation; no response is parsed.
        showDlg("评论失败！", false);
      }
    });
  }

  /**
   * Does nothing once the activity is finishing or destroyed (as by a rotation while the request
   * ran), since a dialog cannot be shown on a closing or dead window. Only callers passing
   * finishPage=true close the page after OK.
   */
  private void showDlg(String msg, final boolean finishPage) {
    if (isFinishing() || isDestroyed()) {
      return;
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("提示");
    builder.setMessage(msg);
    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        mDialog.dismiss();
        if (finishPage && !isFinishing()) {
          finish();
        }
      }
    });
    mDialog = builder.show();
  }
}
