package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.objects.HttpClientWrapper;

// An HTTP request of the program: sent by httputils2service, completed with JobDone(job) raised on the BA it is initialized with (the target module's).
public class httpjob {
public BA ba;
public boolean _success = false;
public String _errormessage = "";
public HttpClientWrapper.HttpRequestWrapper _req = null;
public String _response = "";

public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
ba = _ba;
return "";
}
public String  _poststring(String _link,String _text) throws Exception{
// "UTF8" is a Java alias of UTF-8, so the body goes out as UTF-8 bytes.
_postbytes(_link,_text.getBytes("UTF8"));
return "";
}
public String  _postbytes(String _link,byte[] _data) throws Exception{
// Each post builds a new request, replacing any earlier one.
_req = new HttpClientWrapper.HttpRequestWrapper();
_req.InitializePost2(_link,_data);
// sent after the caller has set the request's headers
Common.CallSubDelayed2(httputils2service.processBA,"SubmitJob",this);
return "";
}
public HttpClientWrapper.HttpRequestWrapper  _getrequest() throws Exception{
return _req;
}
public String  _getstring() throws Exception{
return _response;
}
public String  _complete(boolean _succeeded,String _text) throws Exception{
_success = _succeeded;
// Only one of _response and _errormessage is written; the other keeps its earlier value.
if (_succeeded) { 
_response = _text;
 }else {
_errormessage = _text;
}
// The job is the sender, so a Wait For JobDone on this job resumes.
ba.raiseEvent(this,"jobdone",this);
return "";
}
public String  _release() throws Exception{
_response = "";
return "";
}
}
