/*
 * Shows the messages between the logged-in user and one receiver, and sends new ones. onCreate
 * turns the fragment arguments and the "login" preferences into finalUrl, which fetches the first
 * page. parseJson draws each page, and for the first page it also replaces the copy kept by
 * MessageDatabaseHandler, which is what is shown offline. The "load more" header asks for further
 * pages and puts them above the current list. The send button posts a message and shows it as
 * pending until the reply comes; the refresh button and the notification listener both fetch the
 * first page again.
 */
package eton.school.sos_surkhet.fragments.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import eton.school.sos_surkhet.DTOs.MessageDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.adapters.MessageListAdapter;
import eton.school.sos_surkhet.dataBase.MessageDatabaseHandler;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationCountListeners;
import eton.school.sos_surkhet.task.listeners.notifiationCountListeners.NotificationDataListenerManager;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with NotificationDataListenerManager in onCreate and removed in onPause, so onDataGot
 * can reload the thread while that manager calls it.
 */
public class Messages extends Fragment implements View.OnClickListener, NotificationCountListeners {

    private LinearLayout linearBottom;
    private View view;
    private ListView listViewMessage;
    private EditText editTextMessage;
    private BroadcastReceiver mMyBroadcastReceiver;
    private ImageButton imageButton;
    private String receiverId;
    private String imageUrl;
    private String position;
    private String check;
    private AppUtills connector;
    private MessageDatabaseHandler messageDatabaseHandler;
    private List<MessageDto> messageDtoList;
    private ProgressBar progressBar;
    private String url = URLS.getMessageList_url;
    /**
     * First-page URL, built once in onCreate. makeJSONRequest compares a URL with it to tell a
     * first page from an older one, so paged URLs must differ from it.
     */
    private String finalUrl;
    private String role;
    private String sender;
    private String receiver;
    private String selfID;
    private String otherID;
    /**
     * Sent as message_from_id and placed in finalUrl.
     */
    private String senderId;
    /**
     * Backing list of the field adapter, oldest first. parseJson swaps in a new list, and pending
     * sends are appended to it.
     */
    private ArrayList<MessageDto> messageListDto;
    private MessageListAdapter adapter;
    /**
     * Number of the oldest page shown. It is 1 after any first page and goes up by one on each
     * load-more tap.
     */
    private int count = 1;
    private FloatingActionButton fabRefresh;
    private boolean activityClosed = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        activityClosed = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        connector = new AppUtills(getActivity());
        messageDatabaseHandler = new MessageDatabaseHandler(getActivity());
        messageDtoList = new ArrayList<>();
        receiverId = getArguments().getString("receiverId");
        imageUrl = getArguments().getString("imageUrl");
        position = getArguments().getString("position");
        check = getArguments().getString("check");
        SharedPreferences pref = getActivity().getSharedPreferences("login", Context.MODE_PRIVATE);
        role = pref.getString("role", "0");
        receiver = getArguments().getString("receiver_role");

        Log.v("role is", role);
        // Only a superadmin who opens a thread with check "msgHistory" takes the sender from the
        // arguments. Every other case sends as the logged-in user.
        if (!role.equals("superadmin") || !check.equals("msgHistory")) {
            senderId = pref.getString("userId", "0");
        } else {
            senderId = getArguments().getString("senderId");
        }

        selfID = senderId;
        otherID = receiverId;

        Log.d("RECEIVER ID", receiverId + " role: " + receiver);
        Log.d("SENDER ID", senderId + " role:" + role);

        // The path order depends on the side. A non-admin with sender 17 and receiver 42, logged
        // in as a guardian, gets url + "17/42/admin/guardian". An admin 3 writing to guardian 42
        // gets url + "42/3/admin/guardian".
        if (!role.equals("admin") && !role.equals("superadmin")) {
            finalUrl = url + senderId + "/" + receiverId + "/admin/" + role;
        } else {
            finalUrl = url + receiverId + "/" + senderId + "/" + role + "/" + receiver;
            Log.d("FINAL URL", finalUrl);
        }
        messageListDto = new ArrayList<>();

        // Created before any view exists, so a send can append its pending message even before the
        // first page arrives.
        adapter = new MessageListAdapter(getActivity(), messageListDto, imageUrl);


        NotificationDataListenerManager.getInstance().addDataGotListeners(Messages.this);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        NotificationDataListenerManager.getInstance().removeDataGotListeners(Messages.this);
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_messages, container, false);

        initializeUIElements();

        createProgressDialog(view);

        // A superadmin reading history gets no input bar, so nothing can be sent from this view.
        if (role.equals("superadmin") && check.equals("msgHistory")) {
            linearBottom.setVisibility(View.GONE);
        }

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View footer = layoutInflater.inflate(R.layout.footer_new_message, null, false);
        Button buttonLoadMore = (Button) footer.findViewById(R.id.buttonLoadMore);
        // The load-more layout is added as a header so it sits above the oldest message. It goes
        // in before any adapter is set.
        listViewMessage.addHeaderView(footer);

        // Offline, the thread cached for this receiver is shown through its own adapter.
        // messageListDto and the field adapter stay empty.
        if (!AppUtills.isNetworkAvailable(getActivity())) {
            Toast.makeText(getContext(), R.string.noInternet, Toast.LENGTH_SHORT).show();
            messageDtoList.clear();
            messageDtoList = messageDatabaseHandler.getSelectedMessageDetails(receiverId);
            if (messageDtoList.size() != 0) {
                MessageListAdapter adapter = new MessageListAdapter(getActivity(), messageDtoList, imageUrl);
                listViewMessage.setAdapter(adapter);
            }
        } else {

            makeJSONRequest(finalUrl);

        }

        imageButton.setOnClickListener(this);
        buttonLoadMore.setOnClickListener(this);

        return view;
    }


    private void initializeUIElements() {
        linearBottom = (LinearLayout) view.findViewById(R.id.linearBottom);
        listViewMessage = (ListView) view.findViewById(R.id.listViewMessages);
        editTextMessage = (EditText) view.findViewById(R.id.editTextNewMessage);
        imageButton = (ImageButton) view.findViewById(R.id.imageButtonAdd);
        fabRefresh = (FloatingActionButton) view.findViewById(R.id.fabmessaging_refresh);
        fabRefresh.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fetches the first page again, which replaces the list and the cache and
                        // resets count.
                        makeJSONRequest(finalUrl);
                    }
                }
        );

    }


    /**
     * A status other than "success" shows a toast, and a network error only hides the progress
     * bar. In both cases the list on screen stays as it is.
     */
    private void makeJSONRequest(final String url) {
        Log.d("URL", url);

        progressBar.setVisibility(View.VISIBLE);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (activityClosed) {
                    return;
                }
                progressBar.setVisibility(View.INVISIBLE);
                try {
                    String status = response.getString("status");

                    if (status.equals("success")) {
                        // Only "load more" asks for another page than finalUrl's first one.
                        parseJson(response, !url.equals(finalUrl));
                    } else {
                        Toast.makeText(getActivity(), R.string.noData, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        });

        AppController.getInstance().addToRequestQueue(request, "VOLLEY");
    }

    /**
     * An older page goes above the messages shown and leaves the cached thread as it is; the first
     * page replaces both, and "load more" then goes on from its second page.
     */
    private void parseJson(JSONObject response, boolean olderPage) {
        try {
            // The thread sits two levels down, at data.data. An empty outer object or an empty
            // inner array only shows a toast and keeps the list.
            JSONObject objectInitial = response.getJSONObject("data");
            if (objectInitial.length()==0){
                Toast.makeText(getActivity(), "No msg found", Toast.LENGTH_SHORT).show();
            }else {
                JSONArray array = objectInitial.getJSONArray("data");
                if (array.length() == 0) {
                    Toast.makeText(getActivity(), "No msg found", Toast.LENGTH_SHORT).show();
                } else {
                    // For an older page, the messages already shown are the newer ones, so they
                    // are kept and go after the new page. A first page starts from nothing.
                    List<MessageDto> newerMessages = olderPage ? messageListDto : new ArrayList<MessageDto>();
                    if (!olderPage) {
                        messageDatabaseHandler.deleteRow(receiverId);
                        // Resets paging so that the next load-more tap asks for page 2.
                        count = 1;
                    }
                    messageListDto = new ArrayList<>();
                    // Newest messages come first, so walk the array backwards
                    for (int i = array.length() - 1; i > -1; i--) {
                        JSONObject object = array.getJSONObject(i);

                        String message = object.getString("message");
                        sender = object.getString("message_from_group");
                        String date = object.getString("created_at");

                        // created_at is split on the space, and its time part on ":". The hour
                        // stays in 24-hour form, so a time part of 14:05:33 gives "14:05 P.M." and
                        // 09:30:00 gives "09:30 A.M.". A value with no space or no colon throws
                        // NoSuchElementException, which the JSONException catch does not handle.
                        StringTokenizer tokenizer = new StringTokenizer(date, " ");
                        String noUse = tokenizer.nextToken();
                        String time = tokenizer.nextToken();
                        StringTokenizer tokenizer1 = new StringTokenizer(time, ":");
                        String hour = tokenizer1.nextToken();
                        String minute = tokenizer1.nextToken();
                        String finalTime;

                        int hourInNumber = Integer.parseInt(hour);

                        if (hourInNumber >= 12) {
                            finalTime = hour + ":" + minute + " P.M.";
                        } else {
                            finalTime = hour + ":" + minute + " A.M.";
                        }
                        MessageDto messageDto = new MessageDto(receiverId, message, sender, finalTime);
                        // Only first-page messages are stored. They are keyed by receiverId, which
                        // is also what deleteRow and the offline query use.
                        if (!olderPage) {
                            messageDatabaseHandler.addMessage(messageDto);
                        }
                        messageListDto.add(messageDto);
                    }
                    // For example, if [m3, m4] is shown and page 2 arrives as [m2, m1], the
                    // backward walk gives [m1, m2], and this makes [m1, m2, m3, m4].
                    messageListDto.addAll(newerMessages);
                    // The field adapter is replaced, so later sends and notSent work on this new
                    // list.
                    adapter = new MessageListAdapter(getActivity(), messageListDto, imageUrl);
                    adapter.notifyDataSetChanged();
                    listViewMessage.setAdapter(adapter);
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageButtonAdd:
                if (!AppUtills.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), R.string.noInternet, Toast.LENGTH_SHORT).show();
                } else {
                    if (editTextMessage.getText().toString().equals("")) {
                        editTextMessage.setError("Please enter message");
                    } else {
                        makeJSONPostRequest(URLS.sendMsg_url, editTextMessage.getText().toString());
                    }
                }

                break;

            case R.id.buttonLoadMore:
                // count goes up before the network check, so a tap while offline still moves the
                // next request one page further.
                count++;
                // For example, count 3 gives finalUrl + "?page=3". That differs from finalUrl, so
                // the reply is parsed as an older page.
                String urlFinal = finalUrl + "?page=" + count;
                if (!AppUtills.isNetworkAvailable(getActivity())) {
                    Toast.makeText(getActivity(), R.string.noInternet, Toast.LENGTH_SHORT).show();
                } else {
                    makeJSONRequest(urlFinal);
                }

                break;
        }
    }

    /** The message was not sent: it leaves the list and goes back into the input box. */
    private void notSent(MessageDto messageDto, String message) {
        messageListDto.remove(messageDto);
        adapter.notifyDataSetChanged();
        editTextMessage.setText(message);
        Toast.makeText(getActivity(), "Something went wrong!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message at once with the time text "sending..." and clears the input, then posts
     * it as form fields. A success reply is parsed as a first page, so it has to carry the thread
     * under data.data. It then replaces the list and the cache, and the pending entry goes away
     * with the old list.
     */
    private void makeJSONPostRequest(String url, final String message) {
        final MessageDto pendingMessage = new MessageDto(receiver, message, role, "sending...");
        messageListDto.add(pendingMessage);
        adapter.notifyDataSetChanged();
        listViewMessage.setAdapter(adapter);
        editTextMessage.setText("");
        Log.v("response", url + " self role: " + role + " sender ID: " + senderId + " receiver " + receiver + " receiverID: " + receiverId);

        progressBar.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (activityClosed){
                    return;
                }
                Log.d("RESPONSE", response);
                try {

                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");

                    if (status.equals("success")) {
                        parseJson(object, false);
                    } else {
                        notSent(pendingMessage, message);
                    }

                } catch (JSONException e) {
                    // A reply that is not JSON or has no status is only printed: the pending
                    // message stays in the list, and the next line still hides the progress bar.
                    e.printStackTrace();
                }
                progressBar.setVisibility(View.INVISIBLE);

            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (activityClosed) {
                            return;
                        }
                        progressBar.setVisibility(View.INVISIBLE);
                        // Puts the text back in the input box so the user can send it again.
                        notSent(pendingMessage, message);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("message_from_group", role);
                params.put("message_from_id", senderId);
                params.put("message_to_group", receiver);
                params.put("message_to_id", receiverId);
                params.put("message", message);
                // Sent with an empty subject and marked as unread and active.
                params.put("message_subject", "");
                params.put("is_viewed", "no");
                params.put("is_active", "yes");

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No headers are added.
                Map<String, String> header = new HashMap<String, String>();
                return header;
            }
        };


        AppController.getInstance().addToRequestQueue(sr, "VOLLEY");


    }

    private void createProgressDialog(View view) {
        // Uses the progress bar that is already in the layout.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBarMessage);
    }

    @Override
    public void onDataGot(String data) {
        // The data is not used: the first page is fetched again, which also rewrites this
        // receiver's cached messages.
        makeJSONRequest(finalUrl);
    }
}
