/*
 * Lets the user pick an exam, and a child when the local login database holds more than one user,
 * then shows that student's exam report as a web page in a WebView. onCreate wires the views, adds
 * a centred progress bar, reads the session id from preferences, fills the child spinner from the
 * stored users and requests the exam list for that session. parseJson then fills the exam spinner,
 * with a placeholder first. Each selection goes through onItemSelected to doServerRequest, which
 * takes student, class and section ids from the chosen user and the exam id from ExamIdArray.
 * sendURi then builds the report URL and loads it, and the checkbox re-runs sendURi with the same
 * ids. A floating button toggles the screen orientation.
 */
package eton.school.sos_surkhet.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eton.school.sos_surkhet.DTOs.ExamDto;
import eton.school.sos_surkhet.DTOs.LoginDto;
import eton.school.sos_surkhet.R;
import eton.school.sos_surkhet.customwidget.CustomTextView;
import eton.school.sos_surkhet.dataBase.LoginDataBaseHandler;
import eton.school.sos_surkhet.utils.AppController;
import eton.school.sos_surkhet.utils.AppUtills;
import eton.school.sos_surkhet.utils.URLS;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateReportActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {


	/**
	 * tag_json_obj is the tag the exam-list request is queued under; data holds the "exam"
	 * preference and sessionId the "login" session id, each "0" when absent.
	 */
	private String tag_json_obj = "JSON", data,sessionId;

	// to detect whether the activity has been closed or not
	private boolean activityClosed = false;


		
	/**
	 * Names of the stored users in loginDtoList order, so a child spinner position is also an
	 * index into loginDtoList.
	 */
	private List<String> nameList = new ArrayList<>();


		
	private List<String> examNameList = new ArrayList<>();

	// All UI components
	private Spinner spinnerExam, spinnerChild;
	private WebView  resultWebView;
	private ListView listViewResult;
	private View view;
	private CheckBox checkBox;
	/**
	 * Parallel arrays filled by parseJson: index 0 is the placeholder and index i+1 the i-th exam,
	 * matching the exam spinner's positions.
	 */
	private String[] ExamListArray, ExamIdArray;
	private ProgressBar progressBar;
	private CustomTextView textViewFull, textViewGained, textViewGradeMarks, textViewNotation, textViewGrade, textViewTotal, textViewPass;
	private FloatingActionButton fabScreenRotate;
	
	private String url = URLS.examResult_url;
	private String examListUrl = URLS.getExamDetail;
	
	private ArrayList<ExamDto> examList;
	
	private LoginDataBaseHandler handler;
	
	private LoginDto loginDto;
	
	private List<LoginDto> loginDtoList;
	
	private AppUtills connection;
	
	/**
	 * Lets onItemSelected ignore the first selection event of the child spinner, which the spinner
	 * delivers on its own when first laid out.
	 */
	private boolean initialDisplay = true;


		@Override
		public void onDestroy() {
				super.onDestroy();
				activityClosed = true;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.fragment_exam_result);
				
				 initializeUIElements();
				 // Must run before loadExams, which shows progressBar straight away.
				 createProgressDialog();
				
				handler = new LoginDataBaseHandler(this);
				connection = new AppUtills(this);
				
				SharedPreferences sessionPreferences = getSharedPreferences("login", MODE_PRIVATE);
				sessionId = sessionPreferences.getString("sessionId","0");
				
				SharedPreferences sharedPreferences = getSharedPreferences("exam", Context.MODE_PRIVATE);
				data = sharedPreferences.getString("data", "0");
				
				loginDtoList = handler.getAllUserDetails();
				
				// With one stored user the child spinner is hidden and doServerRequest always uses
				// that user; with several, the spinner lists them by name.
				if (loginDtoList.size() == 1) {
						spinnerChild.setVisibility(View.GONE);
				}
				
				else if (loginDtoList.size() > 1) {
						for (int i = 0; i < loginDtoList.size(); i++) {
								loginDto = loginDtoList.get(i);
								String name = loginDto.getName();
								nameList.add(name);
						}
						
						String[] nameArray = new String[nameList.size()];
						nameList.toArray(nameArray);
						
						ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
						arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinnerChild.setAdapter(arrayAdapter);
						
						for (int i = 0; i < nameArray.length; i++) {
								arrayAdapter.add(nameArray[i]);
						}
				}
				
				loadExams();
				spinnerExam.setOnItemSelectedListener(this);
				spinnerChild.setOnItemSelectedListener(this);
				
				fabScreenRotate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
								changeScreenOrientation();
						}
				});
				
				

				

		}
		
		private void changeScreenOrientation() {
				// Anything other than landscape, including an undefined orientation, switches to
				// landscape, so each tap flips between the two fixed orientations.
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				else
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				view = inflater.inflate(R.layout.fragment_exam_result, container, false);

		
		
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				layoutInflater.inflate(R.layout.footer_fees_result, null, false);

				return view;
		}
		
		private void loadExams() {
				progressBar.setVisibility(View.VISIBLE);
				
				// The session id read in onCreate is sent as cur_ses_id; without a saved login it
				// is "0", giving ...?cur_ses_id=0.
				String url = examListUrl+"?cur_ses_id="+sessionId;
				Log.v("response url", url);
				JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
								// The progress bar is hidden and the list parsed only while the
								// activity is alive, since parseJson touches the views and shows
								// toasts.
								if (!activityClosed) {
										progressBar.setVisibility(View.GONE);
										
										parseJson(response.toString());
								}
						}
				}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
								progressBar.setVisibility(View.GONE);
						}
				});

				AppController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
		}
		
		private void sendURi(final String examId, final String studentId, final String classId, final String sectioId) {
				
				progressBar.setVisibility(View.VISIBLE);
				
				String isFinal = "no";
				
				if (checkBox.isChecked())
						isFinal = "yes";
				
				// Re-registered on every call with the current ids, replacing the previous
				// listener, so ticking or unticking the box reloads the same student's report with
				// is_final flipped.
				checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
								sendURi(examId, studentId, classId, sectioId);
						}
				});
				
				
				// appendQueryParameter encodes each value; e.g. exam 3, student 12, class 5 and
				// section 2 with the box ticked give
				// ...?exam_id=3&student_id=12&class_id=5&section_id=2&is_final=yes.
				Uri uri = Uri.parse(URLS.getExamReportOfStudent).buildUpon()
						.appendQueryParameter("exam_id", examId)
						.appendQueryParameter("student_id", studentId)
						.appendQueryParameter("class_id", classId)
						.appendQueryParameter("section_id", sectioId)
						.appendQueryParameter("is_final", isFinal)
						.build();
				
				
				try {
						URL url = new URL(uri.toString());
						
						resultWebView.loadUrl(url.toString());
						
						// The progress bar shown at the top of this method is hidden only when the
						// page finishes loading.
						resultWebView.setWebViewClient(new WebViewClient() {
								@Override
								public void onPageFinished(WebView view, String url) {
										progressBar.setVisibility(View.GONE);
								}
						});
						
						
						Log.d("URLS+++", url.toString());
				} catch (MalformedURLException e) {
						e.printStackTrace();
				}
				
				
		}

		// initialize ui elements
		private void initializeUIElements() {

				spinnerExam = (Spinner) findViewById(R.id.spinnerExam);
				spinnerChild = (Spinner) findViewById(R.id.spinnerChildProgress);

				resultWebView = (WebView) findViewById(R.id.resultWebView);
				
				// Overview mode with a wide viewport fits the report page to the screen width;
				// built-in zoom stays on for pinch zooming, but its on-screen buttons are hidden.
				WebSettings webSettings = resultWebView.getSettings();
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setUseWideViewPort(true);
				
				
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);
				
				checkBox = (CheckBox) findViewById(R.id.checkFinalBox);
				
				fabScreenRotate = (FloatingActionButton) findViewById(R.id.fabScreenRotate);

		}

		// end of initialize ui elements


		// parse json string
		private void parseJson(String jsonString) {
				
				examList = new ArrayList<>();
				JSONObject jsonObject = null;
				
				try {
						
						jsonObject = new JSONObject(jsonString);
						JSONArray jsonArray = jsonObject.getJSONArray("data");
						
						// With no exams the spinner and both arrays keep what they had before, so
						// ExamIdArray stays null if nothing was loaded earlier.
						if (jsonArray.length() == 0)
								Toast.makeText(this, "No data found", Toast.LENGTH_SHORT).show();
						else {
								
								// One extra slot for the placeholder: 2 exams give arrays of
								// length 3, with the first exam at position 1.
								ExamListArray = new String[jsonArray.length() + 1];
								
								ExamIdArray = new String[jsonArray.length() + 1];
								
								ExamListArray[0] = "--Select Exam--";
								// The string "null", not a null reference, marks the placeholder;
								// doServerRequest checks for it and sends nothing.
								ExamIdArray[0] = "null";
								
								for (int i = 0; i < jsonArray.length(); i++) {
										
										JSONObject object = jsonArray.getJSONObject(i);
										
										String ExamId = object.getString("id");
										String ExamName = object.getString("exam_name");
										
										ExamListArray[i + 1] = ExamName;
										ExamIdArray[i + 1] = ExamId;
										
										ExamDto examDto = new ExamDto();
										examDto.setExamId(ExamId);
										examDto.setExamName(ExamName);
										
										examList.add(examDto);
										
										
								}
								
								ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item);
								arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinnerExam.setAdapter(arrayAdapter);
								
								
								// Added in array order so each spinner position equals the index
								// into ExamIdArray.
								for (int i = 0; i < ExamListArray.length; i++) {
										
										arrayAdapter.add(ExamListArray[i]);
								}
								
								
						}
						
				} catch (JSONException e) {
						e.printStackTrace();
				}
				
				
		}
		

		@Override
		public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
				
				// Selecting an exam always reloads; selecting a child reloads too, except for the
				// spinner's first automatic event.
				switch (adapterView.getId()) {
						case R.id.spinnerExam:
								doServerRequest();
								break;
						case R.id.spinnerChildProgress:
								
								if (initialDisplay) {
										initialDisplay = false;
								} else
										doServerRequest();
				}
		}

		
		private void doServerRequest() {
				
				// The child is taken from the spinner's position when it is shown, otherwise the
				// only stored user at index 0 is used.
				if (spinnerChild.getVisibility() == View.VISIBLE) {
						int childPostion = spinnerChild.getSelectedItemPosition();
						loginDto = loginDtoList.get(childPostion);
				}
				
				else if (spinnerChild.getVisibility() == View.GONE) {
						loginDto = loginDtoList.get(0);
				}
				
				String studentId = Integer.toString(loginDto.getId());
				String sectionId = Integer.toString(loginDto.getSectionId());
				String classId = Integer.toString(loginDto.getClassId());
				
				
				
				int exam_pos = spinnerExam.getSelectedItemPosition();
				
				try {
						// ExamIdArray is null while no exams are loaded, and the position is -1
						// until the exam spinner has laid out the list just loaded.
						String examId = ExamIdArray[exam_pos];
						
						// Position 0, the placeholder, maps to "null", so selecting it, or the
						// automatic first selection after the list loads, makes no request.
						if (!examId.equals("null")) {
								
								Log.d("EXAMID", examId);
								
								String url = this.url + examId + "/" + studentId;


						
								sendURi(examId, studentId, classId, sectionId);
								
								
								
						}
				} catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
				}
				
				
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> adapterView) {
		
		}


		private void makeJSONRequest(String url, String studentId, String sectionId) {

		}

		private void createProgressDialog() {

				// Built in code at 150 by 150 pixels, centred in the result layout, and kept
				// hidden until a request starts.
				progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(150, 150);
				params.addRule(RelativeLayout.CENTER_IN_PARENT);
				RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.exam_result_relative_layout);
				relativeLayout.addView(progressBar, params);
				progressBar.setVisibility(View.GONE);
		}

}
