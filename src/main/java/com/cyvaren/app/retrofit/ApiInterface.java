/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Retrofit generates the
 * implementation at runtime, and each method builds one request from its annotations and
 * arguments, resolving the relative path against the base URL of the Retrofit instance that
 * creates it. Almost every method takes a header map that the caller fills per request, so any
 * per-user or per-school headers travel with each call rather than being fixed here. Most methods
 * return a Call whose body a converter turns into the declared model, often wrapped in
 * BaseResponse, and several URLs are declared more than once with different parameter sets.
 */
package com.cyvaren.app.retrofit;

import com.cyvaren.app.auth.RegistrationStaffModel;
import com.cyvaren.app.auth.RegistrationStudentModel;
import com.cyvaren.app.parent.menu.items.fee.Addfee;
import com.cyvaren.app.parent.menu.items.fee.StoreSubscription;
import com.cyvaren.app.parent.menu.items.student.profile.EditProfileParentModel;
import com.cyvaren.app.security.Student;
import com.cyvaren.app.security.attendanceResponse.StudentFingerprint;
import com.cyvaren.app.server.GetAttendanceStatusResponse;
import com.cyvaren.app.server.GetSubjectsForRegResponse;
import com.cyvaren.app.server.RequestSubjectBasedOn;
import com.cyvaren.app.server.model.FeeSymbol;
import com.cyvaren.app.server.model.GetStudentReportNewResponse;
import com.cyvaren.app.server.model.StateData;
import com.cyvaren.app.server.model.request.AddCommentToRequest;
import com.cyvaren.app.server.model.request.AddReportRequest;
import com.cyvaren.app.server.model.request.AddReportRequestSubject;
import com.cyvaren.app.server.model.request.AssigmentRequest;
import com.cyvaren.app.server.model.request.Attendance;
import com.cyvaren.app.server.model.request.GroupRequest;
import com.cyvaren.app.server.model.request.StudentAttendanceRequest;
import com.cyvaren.app.server.model.response.BaseResponse;
import com.cyvaren.app.server.model.response.GetAbsentNoteResponse;
import com.cyvaren.app.server.model.response.GetAllFeeResponse;
import com.cyvaren.app.server.model.response.GetAssignmentHistoryResponse;
import com.cyvaren.app.server.model.response.GetAssignmentsResponse;
import com.cyvaren.app.server.model.response.GetBusRoutesResponse;
import com.cyvaren.app.server.model.response.GetCalendarEventsResponse;
import com.cyvaren.app.server.model.response.GetClassTimetableResponse;
import com.cyvaren.app.server.model.response.GetContinuesAssessmentTimetableResponse;
import com.cyvaren.app.server.model.response.GetCurrentSessionResponse;
import com.cyvaren.app.server.model.response.GetDocumentsResponse;
import com.cyvaren.app.server.model.response.GetEditProfilepageResponse;
import com.cyvaren.app.server.model.response.GetExamTimetableResponse;
import com.cyvaren.app.server.model.response.GetEyeReportresponse;
import com.cyvaren.app.server.model.response.GetGalleryFilesResponse;
import com.cyvaren.app.server.model.response.GetGroupMemberResponse;
import com.cyvaren.app.server.model.response.GetImageGalleriesResponse;
import com.cyvaren.app.server.model.response.GetMessagesResponse;
import com.cyvaren.app.server.model.response.GetMessagesRoomResponse;
import com.cyvaren.app.server.model.response.GetProfileResponse;
import com.cyvaren.app.server.model.response.GetSchoolDataResponse;
import com.cyvaren.app.server.model.response.GetSchoolEventResponse;
import com.cyvaren.app.server.model.response.GetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.GetSchoolProfileResponse;
import com.cyvaren.app.server.model.response.GetSessionList;
import com.cyvaren.app.server.model.response.GetStudentAttendanceResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResponse;
import com.cyvaren.app.server.model.response.GetStudentReportResultResponse;
import com.cyvaren.app.server.model.response.GetStudentsForChatResponse;
import com.cyvaren.app.server.model.response.GetStudentsResponse;
import com.cyvaren.app.server.model.response.GetSubjectDataResponse;
import com.cyvaren.app.server.model.response.GetSuggestionsResponse;
import com.cyvaren.app.server.model.response.GetVideoGalleriesResponse;
import com.cyvaren.app.server.model.response.LoginResponse;
import com.cyvaren.app.server.model.response.NewGetSchoolFeeResponse;
import com.cyvaren.app.server.model.response.NotificationResponse;
import com.cyvaren.app.server.model.response.RegisterData;
import com.cyvaren.app.server.model.response.Response;
import com.cyvaren.app.server.model.response.SchoolRelatedResponse;
import com.cyvaren.app.server.model.response.TwoWayCommunicationResponse;
import com.cyvaren.app.server.model.response.reportData.GetReportDataResponseLatest;
import com.cyvaren.app.server.model.response.student.ExistingParentModel;
import com.cyvaren.app.server.model.response.student.GetAttendanceResponse;
import com.cyvaren.app.server.model.response.student.GetRegistrationFee;
import com.cyvaren.app.server.model.response.student.SubscriptionPreferenceModel;
import com.cyvaren.app.server.model.response.teacher.GetAnalyticDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetClassDataResponse;
import com.cyvaren.app.server.model.response.teacher.GetTeacherBasicData;
import com.cyvaren.app.server.model.response.teacher.GetTeacherProfileResponse;
import com.cyvaren.app.server.model.response.teacher.GetUploadAssignmentResponse;
import com.cyvaren.app.server.model.response.teacher.UpdatedTeacherProfileresponse;
import com.cyvaren.app.teacher.menu.item.analytics.CurrentTermSessionResponse;
import com.cyvaren.app.teacher.menu.item.analytics.SessionTermstatus;
import com.cyvaren.app.teacher.menu.item.staff.edit_profile.StaffEditProfileModel;
import com.cyvaren.app.teacher.menu.item.transfer.GetTransferLetterResponse;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.HeaderMap;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {
	/**
	 * Sends only the caller's headers, with no query or body, and reads the result straight into
	 * GetSessionList rather than inside a BaseResponse wrapper.
	 */
	@GET("session/data")
	Call<GetSessionList> getSessionList(@HeaderMap Map<String, String> headers);






	//Login Api
	@FormUrlEncoded
	@POST("login")
	Call<BaseResponse<LoginResponse>> login(
			@HeaderMap Map<String, String> headers,
			@Query("user_name") String username,
			@Field("password") String password,
			@Query("user_type") String userType
	);
	//Check Login Api
	@FormUrlEncoded
	@POST("register/credentials")
	Call<BaseResponse> checkLogin(
			@HeaderMap Map<String, String> headers,
			@Query("user_name") String username,
			@Field("password") String password
	);
	/**
	 * The generic parameter of BaseResponse tells the converter which payload type to build, here
	 * GetSchoolDataResponse.
	 */
	@GET("school/data")
	Call<BaseResponse<GetSchoolDataResponse>> getSchoolData(@HeaderMap Map<String, String> headers);
    //Register device api
	@POST("device")
	Call<BaseResponse> registerDevice(
			@HeaderMap Map<String, String> headers,
			@Query("registration_id") String push_token,
			@Query("device_id") String device_id
	);
	/**
	 * The response is read directly as TwoWayCommunicationResponse with no BaseResponse wrapper,
	 * so whatever the server returns maps straight onto that model.
	 */
	@GET("two/way/communication")
	Call<TwoWayCommunicationResponse> twoWayCommunication(
			@HeaderMap Map<String, String> headers
	);
	//Logout api
	@DELETE("logout")
	Call<BaseResponse> logout(
			@HeaderMap Map<String, String> headers,
			@Query("device_id") String device_id
	);
	/**
	 * Deletes through a GET request, and the id is spliced into the path unencoded, so callers
	 * must pass an id that is already path-safe.
	 */
	@GET("delete/chat/{id}")
	Call<BaseResponse> deleteMessage(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) String id
	);
	/**
	 * Returns a list of fee entries inside BaseResponse, with only the headers sent.
	 */
	@GET("school/fees")
	Call<BaseResponse<List<GetAllFeeResponse>>> getAllFees(@HeaderMap Map<String, String> headers);

	/**
	 * Page and limit are strings, so the caller formats the numbers, and either one left null is
	 * omitted; for example page "2" with a null limit yields get/messages/daily/{id}?page=2.
	 */
	@GET("get/messages/daily/{id}")
	Call<BaseResponse<List<GetMessagesResponse>>> getDailyMessagesById(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) String id,
			@Query("page") String page,
			@Query("limit") String limit
	);
	/**
	 * Same URL as getDailyMessagesById but without paging parameters, and it returns an RxJava
	 * Observable, which needs an RxJava call adapter registered on the Retrofit builder. The
	 * request runs when the Observable is subscribed, and each new subscription issues its own
	 * request.
	 */
	@GET("get/messages/daily/{id}")
	 Observable<BaseResponse<List<GetMessagesResponse>>> getDailyMessagesByIdd( @HeaderMap Map<String, String> headers,
																							 @Path(value = "id", encoded = true) String id
	);
	/**
	 * Group history takes no page or limit, so the whole list comes back in one response.
	 */
	@GET("get/messages/group/{id}")
	Call<BaseResponse<List<GetMessagesResponse>>> getGroupMessage(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) String id
	);
	/**
	 * Medical messages follow the same paging pattern as daily messages: string page and limit,
	 * each dropped from the URL when null.
	 */
	@GET("get/messages/medical/{id}")
	
	Call<BaseResponse<List<GetMessagesResponse>>> getMedicalMessagesById(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) String id,
			@Query("page") String page,
			@Query("limit") String limit
	);

	//send message
	@POST("send/messages/daily/{id}")
	Call<BaseResponse> sendNormalDailyMessagesById(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) int id,
			@Query("message") String message,
			@Query("attachment") String attachment
	);
	/**
	 * Unlike the send methods that put the chat id in the path, the recipient here is named by the
	 * receiver query parameter. The message text and the attachment also travel in the query
	 * string rather than a body, so long messages lengthen the URL.
	 */
	@POST("staff/send/message")

	//send message
	Call<BaseResponse> sendDailyMessagesById(
			@HeaderMap Map<String, String> headers,
			@Query("message") String message,
			@Query("receiver") String receiver,
			@Query("attachment") String attachment
	);

	//send message
	@POST("send/messages/group/{id}")
	Call<BaseResponse> sendGroupMessage(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) String id,
			@Query("message") String message,
			@Query("attachment") String attachment
	);

	@HTTP(method = "DELETE", path = "messages/group/{group_id}", hasBody = true)
	Call<BaseResponse> deleteGroup(
			@HeaderMap Map<String, String> headers,
			@Body GroupRequest groupRequest,
			@Path(value = "group_id", encoded = true) String groupId
	);

	//send message
	@POST("send/messages/medical/{id}")
	Call<BaseResponse> sendMedicalMessagesById(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) String id,
			@Query("message") String message,
			@Query("attachment") String attachment
	);


	//get messages room
	@GET("messages/students/users")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getMessagesRooms(
			@HeaderMap Map<String, String> headers,
			@Query("type") String type
	);


	/**
	 * The class id appears twice, once in the path and once as the class_id query, and they come
	 * from separate arguments, so the two can differ. A null type, department or section is left
	 * out of the query.
	 */
	@GET("all/staff/{class_id}")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getMessagesRoomsTeacherApi(
			@HeaderMap Map<String, String> headers,
			@Path(value = "class_id", encoded = true) String classId,
			@Query("type") String type,
			@Query("class_id") String parameterClassId,
			@Query("department_id") String departmentId,
			@Query("section_id") String sectionId
	);

	/**
	 * Same path as getMessagesRooms with added class, department and section filters; with all
	 * three filters null the request is identical to getMessagesRooms with the same type.
	 */
	@GET("messages/students/users")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getNormalStaffMessagesRoomsApi(
			@HeaderMap Map<String, String> headers,
			@Query("type") String type,
			@Query("class_id") String classId,
			@Query("department_id") String departmentId,
			@Query("section_id") String sectionId
	);

	//get messages room
	@GET("all/staff")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getAllStaff(
			@HeaderMap Map<String, String> headers
	);
	/**
	 * Daily-communication contacts come back in the same room model that the group and medical
	 * lists use.
	 */
	@GET("messages/daily/contacts/users")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getDailyCommunication(@HeaderMap Map<String, String> headers);
	/**
	 * month_year is passed through as an unchecked string, so the caller must already match the
	 * server's format; a null value omits the filter.
	 */
	@GET("calender-events")
	Call<BaseResponse<List<GetCalendarEventsResponse>>> getCalendarEvents(@HeaderMap Map<String, String> headers, @Query("month_year") String month_year);
	/**
	 * Both sibling methods call get/sibling; this one sends no user_id and reads the payload as a
	 * list of LoginResponse entries.
	 */
	@GET("get/sibling")
	Call<BaseResponse<List<LoginResponse>>> getSibblingsList(@HeaderMap Map<String, String> headers);
	/**
	 * Adds a user_id query and reads a single LoginResponse; a null user_id drops the parameter,
	 * leaving the same request as getSibblingsList while the result is still read as one object.
	 */
	@GET("get/sibling")
	Call<BaseResponse<LoginResponse>> getSingleSibblings(@HeaderMap Map<String, String> headers,@Query("user_id") Integer user_id );

	/**
	 * Both ids fill the path unencoded in sender-then-receiver order, so swapping the two
	 * arguments addresses a different pair.
	 */
	@GET("delete/chat/{sender_id}/{receiver_id}")
	Call<BaseResponse> deleteChat(
			@HeaderMap Map<String, String> headers,
			@Path(value = "sender_id", encoded = true) String senderId,
			@Path(value = "receiver_id", encoded = true) String receiverId
	);


	/**
	 * Medical contacts, returned in the same room model as the daily contacts and the groups.
	 */
	@GET("messages/medical/contacts/users")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getMedicalMessages(@HeaderMap Map<String, String> headers);

	/**
	 * Lists groups as message-room entries using only the headers.
	 */
	@GET("messages/group")
	Call<BaseResponse<List<GetMessagesRoomResponse>>> getGroups(@HeaderMap Map<String, String> headers);

	@POST
	Call<BaseResponse> createGroup(
			@HeaderMap Map<String, String> headers,
			@Url String url,
			@Body GroupRequest groupRequest
	);


	//Get Assignments api
	@GET("student/assignments")
	Call<BaseResponse<List<GetAssignmentsResponse>>> getAssignments(
			@HeaderMap Map<String, String> headers,
			@Query("page")String page,
			@Query("limit")String limit
	);

	//Get Notifications api
	@GET("messages/notifications")
	Call<BaseResponse<List<NotificationResponse>>> getNotification(@HeaderMap Map<String, String> headers);

	//Get Report Api
	@GET("student/reports")
	Call<BaseResponse<GetStudentReportResponse>> getReport(@HeaderMap Map<String, String> headers);
	//Get Report Api
	@GET("student/reports/new")
	Call<BaseResponse<GetStudentReportNewResponse>> getReportNew(@HeaderMap Map<String, String> headers);
	//Get Report Api latest
	@GET("student/subject_report_data/data")
	Call<BaseResponse<GetReportDataResponseLatest>> getDateReport(@HeaderMap Map<String, String> headers);
	/**
	 * Same response type as getDateReport but a different path, so the caller picks the endpoint
	 * while parsing both results the same way.
	 */
	@GET("student/subject_report/data")
	Call<BaseResponse<GetReportDataResponseLatest>> getDateReportOld(@HeaderMap Map<String, String> headers);

	/**
	 * Loads teacher data as a list; a null session_id omits the filter.
	 */
	@GET("teacher/data")
	Call<BaseResponse<List<GetTeacherBasicData>>> getBasicTeacherdata(
			@HeaderMap Map<String, String> headers,
			@Query("session_id") String session_id
	);

	//Get term list
	@GET("session/terms/{session_id}")
	Call<Response> getTermsList(
			@HeaderMap Map<String, String> headers,
			@Path(value = "session_id", encoded = true) String session_id
	);

	/**
	 * Uses the query key username, while several other endpoints use user_name; the server
	 * receives these as two different parameters.
	 */
	@GET("current/session")
	Call<BaseResponse<GetCurrentSessionResponse>> getCurrentSession(
			@HeaderMap Map<String, String> headers,
			@Query("username") String username);

	/**
	 * Returns the current session and term as one CurrentTermSessionResponse, sending only the
	 * headers.
	 */
	@GET("current-session-term")
	Call<BaseResponse<CurrentTermSessionResponse>> getCurrentsessionterm(@HeaderMap Map<String, String> headers);

	/**
	 * Reads a SessionTermstatus from session_term_status with headers only.
	 */
	@GET("session_term_status")
	Call<BaseResponse<SessionTermstatus>> getCurrentsessiontermStatus(@HeaderMap Map<String, String> headers);

	/**
	 * Two overloads share report/term; this one omits student, so only session and term are sent.
	 */
	@GET("report/term")
	Call<BaseResponse<GetStudentReportResultResponse>> getTermResult(
			@HeaderMap Map<String, String> headers,
			@Query(value = "session") String session,
			@Query(value = "term") String term
	);
	/**
	 * Adds student ahead of session and term. All three are strings, so the compiler cannot catch
	 * a swapped argument and the order must match this signature.
	 */
	@GET("report/term")
	Call<BaseResponse<GetStudentReportResultResponse>> getTermResult(
			@HeaderMap Map<String, String> headers,
			@Query(value = "student") String student,
			@Query(value = "session") String session,
			@Query(value = "term") String term
	);
	/**
	 * Session-wide result with only the session filter.
	 */
	@GET("report/session")
	Call<BaseResponse<GetStudentReportResultResponse>> getSessionResult(
			@HeaderMap Map<String, String> headers,
			@Query(value = "session") String session
	);
	/**
	 * Targets report/midterm and sends session and term only; getMidTermReport calls the same path
	 * with a student added.
	 */
	@GET("report/midterm")
	Call<BaseResponse<GetStudentReportResultResponse>> getResultForAllCa(
			@HeaderMap Map<String, String> headers,
			@Query(value = "session") String session,
			@Query(value = "term") String term
	);
	/**
	 * Same URL as the other getSessionResult with a student added. Here session comes before
	 * student, the reverse of the report/term and report/ca overloads, so callers must follow this
	 * order.
	 */
	@GET("report/session")
	Call<BaseResponse<GetStudentReportResultResponse>> getSessionResult(
			@HeaderMap Map<String, String> headers,
			@Query(value = "session") String session,
			@Query(value = "student") String student

	);
	/**
	 * A single CA result chosen by session, term and ca, with no student filter.
	 */
	@GET("report/ca")
	Call<BaseResponse<GetStudentReportResultResponse>> getCaResult(
			@HeaderMap Map<String, String> headers,
			@Query(value = "session") String session,
			@Query(value = "term") String term,
			@Query(value = "ca") String ca
	);
	/**
	 * Student-specific overload; here student is the first string argument.
	 */
	@GET("report/ca")
	Call<BaseResponse<GetStudentReportResultResponse>> getCaResult(
			@HeaderMap Map<String, String> headers,
			@Query(value = "student") String student,
			@Query(value = "session") String session,
			@Query(value = "term") String term,
			@Query(value = "ca") String ca
	);

	/**
	 * Same path as getResultForAllCa, with the argument order session, student, term.
	 */
	@GET("report/midterm")
	Call<BaseResponse<GetStudentReportResultResponse>> getMidTermReport(
			@HeaderMap Map<String, String> headers,
			@Query(value = "session") String session,
			@Query(value = "student") String student,
			@Query(value = "term") String term
	);
  /**
   * Documents list, read as GetDocumentsResponse items inside BaseResponse.
   */
  @GET("documents")
  Call<BaseResponse<List<GetDocumentsResponse>>> getDocuments(
      @HeaderMap Map<String, String> headers);

	//Get school profile
	@GET("school/profile")
	Call<BaseResponse<GetSchoolProfileResponse>> getSchoolProfile(@HeaderMap Map<String, String> headers);

	/**
	 * School events list with headers only.
	 */
	@GET("school-events")
	Call<BaseResponse<List<GetSchoolEventResponse>>> getSchoolEvent(@HeaderMap Map<String, String> headers);

	/**
	 * Returns RegisterData inside BaseResponse, sending only the headers.
	 */
	@GET("register/data")
	Call<BaseResponse<RegisterData>> registrationData(@HeaderMap Map<String, String> headers);

	@FormUrlEncoded
	@POST("register/school/data")
	Call<BaseResponse<SchoolRelatedResponse>> schoolRelatedData(
			@HeaderMap Map<String, String> headers,
			@Query("user_name") String userName,
			@Field("password") String password,
			@Query("user_type") String type
	);
	/**
	 * Reads GetRegistrationFee directly rather than inside BaseResponse.
	 */
	@GET("registration/fee")
	Call<GetRegistrationFee> getRegistrationFee(
			@HeaderMap Map<String, String> headers,
			@Query("username") String userName,
			@Query("type") String type
	);
	/**
	 * Same path as getRegistrationFee plus session_id; with a null session id the two requests are
	 * identical.
	 */
	@GET("registration/fee")
	Call<GetRegistrationFee> getRegistrationFeeDetails(
			@HeaderMap Map<String, String> headers,
			@Query("username") String userName,
			@Query("type") String type,
			@Query("session_id") String sessionId
	);
	/**
	 * Fee list read as GetSchoolFeeResponse items, with headers only.
	 */
	@GET("fee")
	Call<BaseResponse<List<GetSchoolFeeResponse>>> getSchoolFee(
			@HeaderMap Map<String, String> headers
	);
	/**
	 * Both school_fee_list methods return NewGetSchoolFeeResponse; this one sends only session_id.
	 */
	@GET("fee/school_fee_list")
	Call<BaseResponse<NewGetSchoolFeeResponse>> getNewSchoolFee(
			@HeaderMap Map<String, String> headers,
			@Query("session_id") String sessionId
	);
	/**
	 * Adds user_name to the query before session_id on the same path as getNewSchoolFee.
	 */
	@GET("fee/school_fee_list")
	Call<BaseResponse<NewGetSchoolFeeResponse>> getSubsSchoolFee(
			@HeaderMap Map<String, String> headers,
			@Query("user_name") String username,
			@Query("session_id") String sessionId
	);
	//Add transaction
	@GET("store/transaction")
	Call<BaseResponse> addRegisterationTransaction(
			@HeaderMap Map<String, String> headers,
			@Query("reference_id") String reference_id,
			@Query("user_name") String username,
			@Query("public_key") String public_key,
			@Query("type") String type,
			@Query("amount") String amount,
			@Query("gateway") String gateway

	);
	//Add transaction
	@GET("store/transaction")
	Call<BaseResponse> addTransaction(
			@HeaderMap Map<String, String> headers,
			@Query("reference_id") String reference_id,
			@Query("user_name") String username,
			@Query("public_key") String public_key,
			@Query("type") String type,
			@Query("student_fee_id") Integer student_fee_id,
			@Query("amount") String amount,
			@Query("gateway") String gateway

	);
	/**
	 * Sends nothing but the headers to user/status/inactive through a GET request.
	 */
	@GET("user/status/inactive")
	Call<BaseResponse> deleteAccount(
			@HeaderMap Map<String, String> headers
	);
   /**
    * The reason goes as a query parameter on a POST with no body.
    */
   @POST("account/delete/request")
	Call<BaseResponse> deleteAccountRequest(
					@HeaderMap Map<String, String> headers,
					@Query("reason") String reason
	);

	/**
	 * Student profile read as GetProfileResponse, the same type that editProfile returns.
	 */
	@GET("student/profile")
	Call<BaseResponse<GetProfileResponse>> getProfil(@HeaderMap Map<String, String> headers);

	/**
	 * The gallery id is a primitive int, so it is always present in the path, while page and limit
	 * are optional strings.
	 */
	@GET("gallery/files/{id}")
	Call<BaseResponse<List<GetGalleryFilesResponse>>> getGalleryFiles(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) int id,
			@Query("page") String page,
			@Query("limit") String limit
	);

	/**
	 * Declared with the fully qualified retrofit2.Call, which is the same type as the imported
	 * Call.
	 */
	@GET("gallery/image_gallery")
	retrofit2.Call<BaseResponse<List<GetImageGalleriesResponse>>> getImageGalleries(@HeaderMap Map<String, String> headers);

	/**
	 * Video galleries list, with the same return shape as the image galleries.
	 */
	@GET("gallery/video_gallery")
	retrofit2.Call<BaseResponse<List<GetVideoGalleriesResponse>>> getVideoGalleries(@HeaderMap Map<String, String> headers);

	/**
	 * user_type fills the path unencoded, so its value selects the prints/ subpath directly.
	 */
	@GET("prints/{user_type}")
	Call<BaseResponse<List<StudentFingerprint>>> getFingerprints(
			@HeaderMap Map<String, String> headers,
			@Path(value = "user_type", encoded = true) String userType
	);

	/**
	 * Unfiltered student list; getStudentsByclassdepartmentsection calls the same path with
	 * filters.
	 */
	@GET("students")
	Call<BaseResponse<List<GetStudentsResponse>>> getStudents(@HeaderMap Map<String, String> headers);
	/**
	 * All three filters are strings, and any left null are dropped from the query.
	 */
	@GET("analytics")
	Call<BaseResponse<GetAnalyticDataResponse>> getAnalyticsData(
			@HeaderMap Map<String, String> headers,
			@Query("date") String date,
			@Query("session_id") String session_id,
			@Query("term_id") String term_id
	);

	/**
	 * Section and department are boxed Integers, so a null omits them, while class_id is passed as
	 * a string.
	 */
	@GET("students")
	Call<BaseResponse<List<GetStudentsResponse>>> getStudentsByclassdepartmentsection(
			@HeaderMap Map<String, String> headers,
			@Query("class_id") String clazz,
			@Query("section_id") Integer sectionId,
			@Query("department_id") Integer departmentId
	);


	/**
	 * Sends the keys class_id, section_id and department_id along with session_id.
	 */
	@GET("student/report/data")
	Call<BaseResponse<GetClassDataResponse>> getStudentByClassSectionDepartment(
			@HeaderMap Map<String, String> headers,
			@Query("class_id") String clazz,
			@Query("section_id") String sections,
			@Query("department_id") String department,
			@Query("session_id") String sessionId
	);

	/**
	 * Same path as getStudentByClassSectionDepartment but with the keys class, section and
	 * department. Only session_id is shared, so the two methods are not interchangeable.
	 */
	@GET("student/report/data")
	Call<BaseResponse<GetClassDataResponse>> getStudentsByClassForPrincipal(
			@HeaderMap Map<String, String> headers,
			@Query("class") String clazz,
			@Query("section") String sectionId,
			@Query("department") String department,
			@Query("session_id") String sessionId
	);

	/**
	 * Student attendance for one date string, with no other filters.
	 */
	@GET("attendance/student")
	Call<BaseResponse<List<GetStudentsResponse>>> getStudentAttendances(
			@HeaderMap Map<String, String> headers,
			@Query("date") String date
	);

	/**
	 * Adds class, section, department and type filters to the same path; any null filter is
	 * omitted.
	 */
	@GET("attendance/student")
	Call<BaseResponse<List<GetStudentsResponse>>> getStudentAttendancesByclassdepartment(
			@HeaderMap Map<String, String> headers,
			@Query("date") String date,
			@Query("class_id") String classId,
			@Query("section_id") String sectionId,
			@Query("department_id") String department,
			@Query("type") String type

	);

	/**
	 * Class timetable list, with headers only.
	 */
	@GET("timetable/class")
	Call<BaseResponse<List<GetClassTimetableResponse>>> getClassTimetable(@HeaderMap Map<String, String> headers);

	/**
	 * Exam timetable list, with headers only.
	 */
	@GET("timetable/exam")
	Call<BaseResponse<List<GetExamTimetableResponse>>> getExamTimetable(@HeaderMap Map<String, String> headers);

	/**
	 * Continuous-assessment timetable list, with headers only.
	 */
	@GET("timetable/assessment")
	Call<BaseResponse<List<GetContinuesAssessmentTimetableResponse>>> getContinuesAssessmentTimetable(
			@HeaderMap Map<String, String> headers
	);

	/**
	 * Assignment history list, with headers only.
	 */
	@GET("assignment/history")
	Call<BaseResponse<List<GetAssignmentHistoryResponse>>> getAssignmentHistory(@HeaderMap Map<String, String> headers);
  /**
   * term_id is a primitive int and always sent, while session_id may be dropped when null; the
   * result is read as GetEyeReportresponse without a BaseResponse wrapper.
   */
  @GET("eys/report")
  Call<GetEyeReportresponse> getEyeReport(@HeaderMap Map<String, String> headers,
                                          @Query("session_id") String session_id,
                                          @Query("term_id") int term_id);

	/**
	 * The two overloads named getAttendances hit different paths. This one goes to attendance,
	 * filters by date range, session, term, type and limit, and returns GetAttendanceResponse
	 * items.
	 */
	@GET("attendance")
	Call<BaseResponse<List<GetAttendanceResponse>>> getAttendances(
			@HeaderMap Map<String, String> headers,
			@Query("start_date") String startdate,
			@Query("end_date") String endDate,
			@Query("session_id") String session_id,
			@Query("term_id") String term_id,
			@Query("type") String type,
			@Query("limit") String limit
	);

	/**
	 * This overload goes to attendance/history and returns GetStudentAttendanceResponse. It has no
	 * term filter but adds search plus class, section and department.
	 */
	@GET("attendance/history")
	Call<BaseResponse<List<GetStudentAttendanceResponse>>> getAttendances(
			@HeaderMap Map<String, String> headers,
			@Query("type") String type,
			@Query("search") String searchKey,
			@Query("start_date") String startDate,
			@Query("end_date") String endDate,
			@Query("session_id") String session_id,
			@Query("class_id") String classId,
			@Query("section_id") String sectionId,
			@Query("department_id") String departmentId,
			@Query("limit") String limit
	);

	/**
	 * Same attendance path as the first getAttendances, sending only type and limit.
	 */
	@GET("attendance")
	Call<BaseResponse<List<GetAttendanceResponse>>> getAttendanceslist(
			@HeaderMap Map<String, String> headers,
			@Query("type") String type,
			@Query("limit") String limit
	);

	/**
	 * History path with only type and limit.
	 */
	@GET("attendance/history")
	Call<BaseResponse<List<GetStudentAttendanceResponse>>> getAttendanceslisthistory(
			@HeaderMap Map<String, String> headers,
			@Query("type") String type,
			@Query("limit") String limit
	);

	/**
	 * The AssigmentRequest object is serialized as the request body.
	 */
	@POST("assignment")
	Call<BaseResponse> addAssignment(
			@HeaderMap Map<String, String> headers,
			@Body AssigmentRequest assignmentRequest

	);

	/**
	 * Posts the StudentAttendanceRequest as the body.
	 */
	@POST("attendance/student")
	Call<BaseResponse> addStudentAttendance(
			@HeaderMap Map<String, String> headers,
			@Body StudentAttendanceRequest studentAttendanceRequests

	);

	/**
	 * The Attendance argument is a single object sent as the body, despite the list-like parameter
	 * name.
	 */
	@POST("attendance/staff")
	Call<BaseResponse> addStaffAttendance(
			@HeaderMap Map<String, String> headers,
			@Body Attendance attendanceRequestList

	);





	/**
	 * The Integer id fills the path; Retrofit rejects a null path value, so the caller must always
	 * supply one.
	 */
	@GET("states/{id}")
	Call<BaseResponse<List<StateData>>> getState(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) Integer id
	);

	/**
	 * Same all/staff path as getAllStaff, but the payload is read here as GetTeacherBasicData
	 * instead of message rooms.
	 */
	@GET("all/staff")
	Call<BaseResponse<List<GetTeacherBasicData>>> getAllTeachers(@HeaderMap Map<String, String> headers);


	/**
	 * The argument named status fills the type key and perPage fills limit; a null argument drops
	 * its key.
	 */
	@GET("users/data")
	Call<BaseResponse<List<Student>>> getAllUsers(
			@HeaderMap Map<String, String> headers,
			@Query("type") String status,
			@Query("page") String page,
			@Query("limit") String perPage,
			@Query("search") String searchQuery
	);




	/**
	 * PUT with the EditProfileParentModel as the body; the response is read as GetProfileResponse.
	 */
	@PUT("student/profile")
	Call<BaseResponse<GetProfileResponse>> editProfile(
			@HeaderMap Map<String, String> headers,
			@Body EditProfileParentModel input
	);

	/**
	 * Loads GetEditProfilepageResponse from student/profile/data, sending only the headers.
	 */
	@GET("student/profile/data")
	Call<BaseResponse<GetEditProfilepageResponse>> showdatainEditProfile(@HeaderMap Map<String, String> headers);

	/**
	 * PUT of StaffEditProfileModel to teacher/profile, read back as UpdatedTeacherProfileresponse.
	 */
	@PUT("teacher/profile")
	Call<BaseResponse<UpdatedTeacherProfileresponse>> updateProfile(
			@HeaderMap Map<String, String> headers,
			@Body StaffEditProfileModel input
	);

  /**
   * Uses the raw BaseResponse with no type argument, so no typed payload is declared.
   */
  @GET("check/report/status")
  Call<BaseResponse> checkReportStatus(@HeaderMap Map<String, String> headers);

	/**
	 * Teacher profile, read as GetTeacherProfileResponse.
	 */
	@GET("teacher/profile/data")
	Call<BaseResponse<GetTeacherProfileResponse>> getProfile(@HeaderMap Map<String, String> headers);


	/**
	 * With encoded = true the user name is inserted into the query as given, so the caller must
	 * percent-encode it first.
	 */
	@GET("download/user/profile")
	Call<BaseResponse> downloadInvoice(
			@HeaderMap Map<String, String> headers,
			@Query(value = "user_name", encoded = true) String encodeduserName
	);

	/**
	 * Bus routes list, with headers only.
	 */
	@GET("bus/routes")
	Call<BaseResponse<List<GetBusRoutesResponse>>> getBusRoutes(@HeaderMap Map<String, String> headers);

	/**
	 * All three suggestion fields go in the query string of a POST that has no body.
	 */
	@POST("suggestion")
	Call<BaseResponse> addSuggestion(
			@HeaderMap Map<String, String> headers,
			@Query("suggestion_title") String title,
			@Query("suggestion_text") String text,
			@Query("suggestion_type") String type
	);

	/**
	 * Suggestions list, with headers only.
	 */
	@GET("suggestion")
	Call<BaseResponse<List<GetSuggestionsResponse>>> getSuggestions(@HeaderMap Map<String, String> headers);


	/**
	 * The reason and both dates are plain strings sent in the query, with no formatting applied
	 * here.
	 */
	@POST("absent-note")
	Call<BaseResponse> addAbsentNote(
			@HeaderMap Map<String, String> headers,
			@Query("leave_reason") String leavereason,
			@Query("date_absent") String absentdate,
			@Query("date_resumption") String resumptiondate
	);



	/**
	 * Absent notes filtered by class, section and department; any null filter is omitted.
	 */
	@GET("absent/notes")
	Call<BaseResponse<List<GetAbsentNoteResponse>>> getAbsentNoteByClassdepartment(
			@HeaderMap Map<String, String> headers,
			@Query("class_id") String clazz,
			@Query("section_id") String sectionId,
			@Query("department_id") String department
	);






	/**
	 * The group id is a primitive int, so it is always present in the path.
	 */
	@GET("get/members/group/{id}")
	Call<BaseResponse<GetGroupMemberResponse>> getGroupMembers(
			@HeaderMap Map<String, String> headers,
			@Path(value = "id", encoded = true) int id
	);


	/**
	 * Transfer letter, read as GetTransferLetterResponse.
	 */
	@GET("transfer/letter")
	Call<BaseResponse<GetTransferLetterResponse>> getTransferLetter(@HeaderMap Map<String, String> headers);

	/**
	 * Subjects for one student in a given session and term.
	 */
	@GET("report/results/data")
	Call<BaseResponse<List<GetSubjectDataResponse>>> getSubjectsByStudent(
			@HeaderMap Map<String, String> headers,
			@Query(value = "student_id") String studentId,
			@Query(value = "session_id") String sessionId,
			@Query(value = "term_id") String termId
	);

	/**
	 * Returns the nested Student type of GetReportDataResponseLatest, filtered by subject,
	 * session, term and section.
	 */
	@GET("subject/students")
	Call<BaseResponse<List<GetReportDataResponseLatest.Student>>> getStudentsBySubject(
			@HeaderMap Map<String, String> headers,
			@Query(value = "subject_id") String subjectId,
			@Query(value = "session_id") String sessionId,
			@Query(value = "term_id") String termId,
			@Query(value = "section_id") String section_id
	);
	/**
	 * The path holds a fixed type=daily query, and Retrofit appends the dynamic parameters after
	 * it, so the URL becomes messages/students/users?type=daily&class_id=...; a null filter is
	 * left out.
	 */
	@GET("messages/students/users?type=daily")
	Call<BaseResponse<List<GetStudentsForChatResponse>>> getStudentForChatTeacherapi(
			@HeaderMap Map<String, String> headers,
			@Query("class_id") String classId,
			@Query("section_id") String sectionId,
			@Query("department_id") String department
	);

	@Multipart
	@POST("upload/files")
	Call<GetUploadAssignmentResponse> uploadAssignment(
			@HeaderMap Map<String, String> headers,
			@Part MultipartBody.Part file
	);

	/**
	 * Student and staff registration share the register path and differ only in the body model
	 * sent.
	 */
	@POST("register")
	Call<BaseResponse> registration(
			@HeaderMap Map<String, String> headers,
			@Body RegistrationStudentModel input
	);

	/**
	 * Same register path with a RegistrationStaffModel body.
	 */
	@POST("register")
	Call<BaseResponse> registrationStaff(
			@HeaderMap Map<String, String> headers,
			@Body RegistrationStaffModel input
	);



	/**
	 * The fingerprint is inserted into the query unencoded, so the caller must pass a URL-safe
	 * string; the other values are percent-encoded by Retrofit.
	 */
	@POST("gate/attendance/thumb")
	//save gate attendance api
	Call<BaseResponse> saveGateAttendance(
			@HeaderMap Map<String, String> headers,
			@Query("status") String status,
			@Query("student_id") String studentId,
			@Query("finger") String finger,
			@Query("unix_date_time") String unixDateTime,
			@Query(value = "finger_print", encoded = true) String fingerPrint
	);

	/**
	 * Posts AddReportRequestSubject to the advance report entry path.
	 */
	@POST("advance/report/entry")
	Call<BaseResponse> reportEntrySubject(
			@HeaderMap Map<String, String> headers,
			@Body AddReportRequestSubject addReportRequest
	);

	/**
	 * Posts AddReportRequest to report/entry.
	 */
	@POST("report/entry")
	Call<BaseResponse> addReport(
			@HeaderMap Map<String, String> headers,
			@Body AddReportRequest addReportRequest
	);
	/**
	 * The same AddCommentToRequest type is read here and sent by submitCommentAndRatings, so its
	 * fields must fit both the response and the request.
	 */
	@GET("report/ratings/data")
	Call<BaseResponse<AddCommentToRequest>> getCommentAndRatings(
			@HeaderMap Map<String, String> headers,
			@Query("session_id") String session_id,
			@Query("term_id") String term_id,
			@Query("student_id") String student_id
	);
	/**
	 * Posts the AddCommentToRequest as the body.
	 */
	@POST("report/ratings")
	Call<BaseResponse> submitCommentAndRatings(
			@HeaderMap Map<String, String> headers,
			@Body AddCommentToRequest addCommentToRequest
	);
	/**
	 * Filters by session, term and payment type, and returns the raw BaseResponse.
	 */
	@GET("get/paid/subscriptions")
	Call<BaseResponse> getPaidSubscription(
			@HeaderMap Map<String, String> headers,
			@Query("session_id") String session_id,
			@Query("term_id") String term_id,
			@Query("payment_type") String payment_type
	);
	/**
	 * The only method without a header map: just user_name is sent, and the result is read as
	 * SubscriptionPreferenceModel without a wrapper.
	 */
	@GET("common/fee/data")
	Call<SubscriptionPreferenceModel> getPrefSubscription(
			@Query("user_name") String username
	);

	// Api for Get Student Attendance Status
	@GET("attendance-status")
	Call<BaseResponse<GetAttendanceStatusResponse>> getAttendanceStatus(
			@HeaderMap Map<String, String> headers,
			@Query("username") String username
	);
	/**
	 * Reads the response as a Student inside BaseResponse.
	 */
	@POST("check/finger/print")
	Call<BaseResponse<Student>> sendAttendanceFingerPrint(
			@HeaderMap Map<String, String> headers,
			@Query("finger") String finger,
			@Query("finger_print") byte[] finger_print
	);

	/**
	 * Marks a single user; user_id is a primitive int and therefore always sent.
	 */
	@POST("user/gate/attendance")
	Call<BaseResponse> markUserAttendance(
			@HeaderMap Map<String, String> headers,
			@Query("finger") String finger,
			@Query("finger_print") String fingerPrint,
			@Query("status") String status,
			@Query("message") String message,
			@Query("user_type") String userType,
			@Query("user_id") int id,
			@Query("verification_type") String verify
	);

	/**
	 * Same path as markUserAttendance, but here the ids of several users go as one user_ids
	 * string, and parent_id is an int that is always sent. fingerPrint is percent-encoded
	 * normally, unlike in saveGateAttendance.
	 */
	@POST("user/gate/attendance")
	Call<BaseResponse> markMultipleUserAttendance(
			@HeaderMap Map<String, String> headers,
			@Query("finger") String finger,
			@Query("finger_print") String fingerPrint,
			@Query("status") String status,
			@Query("message") String message,
			@Query("parent_id") int id,
			@Query("user_type") String userType,
			@Query("user_ids") String userIds,
			@Query("verification_type") String verify
	);

   /**
    * Combines a user_name query parameter with a StoreSubscription body.
    */
   @POST("store/subscriptions")
	Call<BaseResponse> storeSubscription(
					@HeaderMap Map<String, String> headers,
					@Query("user_name") String username,
					@Body StoreSubscription storeSubscription
	);

	/**
	 * Posts an Addfee body to fee/{id}; the response is the nested StudentFee type.
	 */
	@POST("fee/{id}")
	Call<BaseResponse<GetSchoolFeeResponse.StudentFee>> addfee(
			@HeaderMap Map<String, String> headers,
			@Body Addfee addFee,
			@Path(value = "id", encoded = true) int id
	);

	/**
	 * post/currency and pre/currency both read a FeeSymbol for a user name, and only the path
	 * differs.
	 */
	@GET("post/currency")
	Call<FeeSymbol> getFeeSymbolPost(
					@HeaderMap Map<String, String> headers,
					@Query("user_name") String username
	);
	/**
	 * Pre variant of the currency lookup.
	 */
	@GET("pre/currency")
	Call<FeeSymbol> getFeeSymbolPre(
					@HeaderMap Map<String, String> headers,
					@Query("user_name") String username
	);
	//Get Sujbect Based On
	@POST("register/subjects")
	Call<BaseResponse<List<GetSubjectsForRegResponse>>> getSubjectBasedOn(
					@HeaderMap Map<String, String> headers,
					@Body RequestSubjectBasedOn requestSubjectBasedOn
	);
	/**
	 * The father, mother and guardian lookups differ only in the final path segment and share the
	 * ExistingParentModel result.
	 */
	@GET("get/existing/parent/father")
	Call<ExistingParentModel> getExistingFather(
					@HeaderMap Map<String, String> headers,
					@Query("user_name") String username
	);
	/**
	 * Mother lookup, with the same shape as the father lookup.
	 */
	@GET("get/existing/parent/mother")
	Call<ExistingParentModel> getExistingMother(
					@HeaderMap Map<String, String> headers,
					@Query("user_name") String username
	);
	/**
	 * Guardian lookup, with the same shape as the father lookup.
	 */
	@GET("get/existing/parent/guardian")
	Call<ExistingParentModel> getExistingGuardian(
					@HeaderMap Map<String, String> headers,
					@Query("user_name") String username
	);
}
