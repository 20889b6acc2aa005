package com.belrevex.us.ui.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belrevex.mydailog.OnItemClickListener;
import com.belrevex.mydailog.AlertView;
import com.belrevex.us.R;
import com.belrevex.us.app.MyApp;
import com.belrevex.us.ui.MainActivity;
import com.belrevex.us.upload.UploadActivity;

/**
 * 评论界面
 */
public class EvaluationFragment extends Fragment{

    /**
     * Shown by the share-test button. Nothing in this class hides it again.
     */
    private LinearLayout progressBar;

    private MainActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.ev,container,false);
        progressBar = (LinearLayout) rootView.findViewById(R.id.test_progressbar);
        return rootView;
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        // The host must be a MainActivity. Any other activity makes this cast throw
        // ClassCastException. The compress-test button later uses this field to start
        // UploadActivity.
        activity = (MainActivity) act;
    }

    private String imageUrl;
    private String shareUrl;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageUrl = "http://pic8.nipic.com/20100723/5296193_105040043769_2.jpg";
        shareUrl="http://share.example/download/index.html";
        ((Button)(view.findViewById(R.id.bt_upload))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This and the cancel button form a start/stop pair on MyApp. The rpc buttons
                // below form a second pair.
                MyApp.startRpcConfigServer();

            }
        });

        ((Button)(view.findViewById(R.id.bt_upload_cancel))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.stopRPCConfigServer();
            }
        });

        ((Button)(view.findViewById(R.id.bt_test_compress))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(activity, UploadActivity.class);
                activity.startActivity(intent);
            }
        });

        ((Button)(view.findViewById(R.id.bt_test_share))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressBar.setVisibility(View.VISIBLE);


            }
        });

        ((Button) (view.findViewById(R.id.bt_rpc))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.startRpcServer();

            }
        });
        ((Button) (view.findViewById(R.id.bt_rpc_cancel))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApp.stopRpcServer();
            }
        });
        ((Button) (view.findViewById(R.id.bt_pics_content))).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, UploadActivity.class);
                // This starts UploadActivity through the fragment rather than through the activity
                // as the compress button does, so any result would return to this fragment.
                startActivity(intent);
            }
        });

        ((Button) (view.findViewById(R.id.test_share_me))).setOnClickListener(new View.OnClickListener() {
            /**
             * Called when a view has been clicked.
             *
             * @param v The view that was clicked.
             */
            @Override
            public void onClick(View v) {

                new AlertView(null, null, "取消", null,
                        new String[]{"停止上传", "上传"},

                        getActivity(), AlertView.Style.ActionSheet, new OnItemClickListener() {


                    @Override
                    public void onItemClick(Object o, int position) {


                    }


                }).show();


            }
        });

        ((Button)(view.findViewById(R.id.bt_center))).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Empty title, one message, a cancel label and a single "retry" action in alert
                // style.
                AlertView alertView=new AlertView("","故事创建失败，请检查您的网络？","取消",new String[]{"重试"},null,getActivity(),  AlertView.Style.Alert, new OnItemClickListener() {

                    @Override
                    public void onItemClick( Object o,int position) {

                    }

                });
                alertView.show();
                // This runs right after the dialog is shown, whatever the user later picks.
                MyApp.Instance().getDomainInfo();

            }
        });
    }





}
