package restapi;

import android.content.Context;

import com.gartaro.djapp.core.user.responses.GenericResponse;
import com.gartaro.djapp.core.ws.responses.ErrorResponse;

import java.io.IOException;

import okhttp3.ResponseBody;
import rest.RestApiCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit callback that hands the outcome of a call to a RestApiCallback: a successful body to
 * onSuccess, an answer with an error status to onError (code and message of the first entry of its
 * "errors" list, else the HTTP status and reason), and a call that got no answer to onFailure.
 */
public class RestApiCallbackBase<T> implements Callback<T> {
    private final RestApiCallback callback;
    private final Retrofit retrofit;
    private final Context context;

    public RestApiCallbackBase(RestApiCallback callback, Retrofit retrofit, Context context) {
        this.callback = callback;
        this.retrofit = retrofit;
        this.context = context;
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            callback.onSuccess(response.body());
            return;
        }
        String code = String.valueOf(response.code());
        String message = response.message();
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                GenericResponse error = retrofit.<GenericResponse>responseBodyConverter(GenericResponse.class, new java.lang.annotation.Annotation[0]).convert(errorBody);
                if (error != null && error.getErrors() != null && !error.getErrors().isEmpty()) {
                    ErrorResponse first = error.getErrors().get(0);
                    if (first.getCode() != null) {
                        code = first.getCode();
                    }
                    if (first.getMessage() != null) {
                        message = first.getMessage();
                    }
                }
            } catch (IOException | RuntimeException e) {
                // Not the API's error format: the HTTP status and reason stand.
            }
        }
        callback.onError(code, message != null ? message : "");
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        callback.onFailure(t.getMessage() != null ? t.getMessage() : t.toString());
    }
}
