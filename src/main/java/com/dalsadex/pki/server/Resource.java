package com.dalsadex.pki.server;

import com.dalsadex.ctrl.pki.PKICtrl;
import com.dalsadex.ctrl.pki.PKICtrlPDF;
import com.dalsadex.pki.util.Base64Service;
import com.dalsadex.pki.util.CertVerificationService;
import com.dalsadex.pki.util.CertificateService;
import com.dalsadex.pki.util.DateUtility;
import com.dalsadex.pki.util.EncryptionService;
import com.dalsadex.pki.util.SigningServiceAttachMode3;
import com.dalsadex.pki.util.SigningServiceSHA2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.LocalTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Path("signservice")
public class Resource {

    public static Date serverDt = null;
    public static Integer count = 0;
    public static LocalTime checktime = null;
    @Context
    HttpServletRequest req;

    @POST
    @Path("signdata")
    @Produces("application/json")
    @Consumes("application/json")
    public String signData(String message) throws Exception {
        System.out.println("Message ==> " + message);

        // wrap the single request object so it can be read as a JSON array
        message = "[" + message + "]";
        JSONArray array = new JSONArray(message);

        String contextMethod = "";
        String serverDate = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObj = array.getJSONObject(i);
            contextMethod = jsonObj.get("methodName").toString();

            serverDate = jsonObj.get("ServerDate").toString();
        }

        serverDt = DateUtility.getDateFromString(serverDate);

        PKICtrl ctrl = new PKICtrl();
        ctrl.setServer_date(DateUtility.getDateStringFromDate(DateUtility.getDateFromString(serverDate), "dd/MM/yyyy HH:mm Z"));

        PKICtrlPDF ctrlPDF = new PKICtrlPDF();
        ctrlPDF.setServer_date(DateUtility.getDateStringFromDate(new Date(), "dd/MM/yyyy HH:mm Z"));

        // forget the selected certificate after more than two idle minutes or every ten requests
        if (checktime != null) {
            long mins = ChronoUnit.MINUTES.between(checktime, LocalTime.now());
            if (mins > 2) {
                ctrl.clearCertSelection();
            }
        }
        checktime = LocalTime.now();

        if (Resource.count > 9) {
            ctrl.clearCertSelection();
            Resource.count = 0;
        } else {
            count++;
        }

        URL url = new URL(req.getHeader("referer"));
        boolean flag = ctrl.checkValidityPKI(url);

        org.json.simple.JSONObject jsonObj = new org.json.simple.JSONObject();

        if (flag) {
            flag = ctrl.checkValidityDate();
            if (flag) {
                if (contextMethod.equalsIgnoreCase("signData")) {
                    String textToSign = array.getJSONObject(0).get("textForSign").toString();
                    String CertSeriNO = array.getJSONObject(0).get("serilano").toString();

                    try {
                        textToSign = new String(Base64Service.decode(textToSign));
                        ArrayList<String> responseSignData = SignText(textToSign, ctrl, CertSeriNO);
                        System.out.println("text to sign length =>" + textToSign.length());

                        if (responseSignData.size() > 0) {
                            if (responseSignData.get(0) != null && !responseSignData.get(0).equalsIgnoreCase("")) {
                                jsonObj.put("hash", responseSignData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("hash", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Hash not available");
                            }
                            if (responseSignData.get(1) != null && !responseSignData.get(1).equalsIgnoreCase("")) {
                                jsonObj.put("pubKey", responseSignData.get(1));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("pubKey", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public key not available");
                            }
                            if (responseSignData.get(2) != null && !responseSignData.get(2).equalsIgnoreCase("")) {
                                jsonObj.put("version", responseSignData.get(2));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("version", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate version not available");
                            }
                            if (responseSignData.get(3) != null && !responseSignData.get(3).equalsIgnoreCase("")) {
                                jsonObj.put("serialNumber", responseSignData.get(3));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("serialNumber", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Serial number not available");
                            }
                            if (responseSignData.get(4) != null && !responseSignData.get(4).equalsIgnoreCase("")) {
                                jsonObj.put("issuer", responseSignData.get(4));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("issuer", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issuer not available");
                            }
                            if (responseSignData.get(5) != null && !responseSignData.get(5).equalsIgnoreCase("")) {
                                jsonObj.put("subject", responseSignData.get(5));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("subject", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject not available");
                            }
                            if (responseSignData.get(6) != null && !responseSignData.get(6).equalsIgnoreCase("")) {
                                jsonObj.put("validFrom", responseSignData.get(6));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("validFrom", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issue date not available");
                            }
                            if (responseSignData.get(7) != null && !responseSignData.get(7).equalsIgnoreCase("")) {
                                jsonObj.put("validTo", responseSignData.get(7));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("validTo", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Expiry date not available");
                            }
                            if (responseSignData.get(8) != null && !responseSignData.get(8).equalsIgnoreCase("")) {
                                jsonObj.put("cnName", responseSignData.get(8));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("cnName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "CN not available");
                            }
                            if (responseSignData.get(9) != null && !responseSignData.get(9).equalsIgnoreCase("")) {
                                jsonObj.put("pubkeyLen", responseSignData.get(9));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public Key Length not available");
                            }
                            if (responseSignData.get(10) != null && !responseSignData.get(10).equalsIgnoreCase("")) {
                                jsonObj.put("subjectAlternativeName", responseSignData.get(10));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject Alternative Name not available");
                            }
                            if (responseSignData.get(11) != null && !responseSignData.get(11).equalsIgnoreCase("")) {
                                jsonObj.put("thumbPrint", responseSignData.get(11));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Thumb Print not available");
                            }
                            if (responseSignData.get(12) != null && !responseSignData.get(12).equalsIgnoreCase("")) {
                                jsonObj.put("crtString", responseSignData.get(12));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("crtString", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate String not available");
                            }
                        } else {
                            jsonObj.put("hash", "");
                            jsonObj.put("pubKey", "");
                            jsonObj.put("version", "");
                            jsonObj.put("serialNumber", "");
                            jsonObj.put("issuer", "");
                            jsonObj.put("subject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Signing is not performed properly");
                        }
                    } catch (CertificateException | NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                        jsonObj.put("flag", "false");
                        jsonObj.put("msg", "Signing is not performed properly");
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptDataIffco")) {
                    try {
                        String dataForDecrypt = array.getJSONObject(0).get("dataForDecrypt").toString();
                        String srno = array.getJSONObject(0).get("srno").toString();
                        String certClass = array.getJSONObject(0).get("certClass").toString();

                        ArrayList responseDecryptData = decryptDataIffco(dataForDecrypt, srno, certClass, ctrl);
                        if (responseDecryptData.size() > 0) {
                            if (responseDecryptData.size() > 0) {
                                if (responseDecryptData.get(0) != null && !((String) responseDecryptData.get(0)).equalsIgnoreCase("")) {
                                    jsonObj.put("decryptedData", responseDecryptData.get(0));
                                    jsonObj.put("flag", "true");
                                    jsonObj.put("msg", "Decryption done successfully.");
                                    if (responseDecryptData.get(1) != null && !((String) responseDecryptData.get(1)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptPubKey", responseDecryptData.get(1));
                                    } else {
                                        jsonObj.put("encryptPubKey", "");
                                    }
                                    if (responseDecryptData.get(2) != null && !((String) responseDecryptData.get(2)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptVersion", responseDecryptData.get(2));
                                    } else {
                                        jsonObj.put("encryptVersion", "");
                                    }
                                    if (responseDecryptData.get(3) != null && !((String) responseDecryptData.get(3)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptSerialNumber", responseDecryptData.get(3));
                                    } else {
                                        jsonObj.put("encryptSerialNumber", "");
                                    }
                                    if (responseDecryptData.get(4) != null && !((String) responseDecryptData.get(4)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptIssuer", responseDecryptData.get(4));
                                    } else {
                                        jsonObj.put("encryptIssuer", "");
                                    }
                                    if (responseDecryptData.get(5) != null && !((String) responseDecryptData.get(5)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptSubject", responseDecryptData.get(5));
                                    } else {
                                        jsonObj.put("encryptSubject", "");
                                    }
                                } else {
                                    jsonObj.put("decryptedData", "");
                                    jsonObj.put("flag", "false");
                                    jsonObj.put("msg", "Decryption is not performed properly");
                                }
                            }
                        } else {
                            jsonObj.put("decryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Decryption is not performed properly");
                        }
                        System.out.println("original data :::" + (String) responseDecryptData.get(0));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptDataIffco")) {
                    try {
                        String dataForEncrypt = array.getJSONObject(0).get("dataForEncrypt").toString();
                        String srno = array.getJSONObject(0).get("srno").toString();
                        String certClass = array.getJSONObject(0).get("certClass").toString();
                        String publicKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();
                        ArrayList responseEncryptData = encryptDataIffco(dataForEncrypt, srno, certClass, publicKey, ctrl);
                        if (responseEncryptData.size() > 1) {
                            if (responseEncryptData.get(0) != null && !((String) responseEncryptData.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedData", responseEncryptData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encryptedData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during exception.");
                            }
                            if (responseEncryptData.get(1) != null && !((String) responseEncryptData.get(1)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedData2", responseEncryptData.get(1));
                            }
                            if (responseEncryptData.get(2) != null && !((String) responseEncryptData.get(2)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptPubKey", responseEncryptData.get(2));
                            } else {
                                jsonObj.put("encryptPubKey", "");
                            }
                            if (publicKey == null && publicKey.equalsIgnoreCase("") && publicKey.equalsIgnoreCase("null")) {
                                jsonObj.put("encryptVersion", "");
                                jsonObj.put("encryptSerialNumber", "");
                                jsonObj.put("encryptIssuer", "");
                                jsonObj.put("encryptSubject", "");
                                jsonObj.put("validFrom", "");
                                jsonObj.put("validTo", "");
                                jsonObj.put("cnName", "");
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("crtString", "");
                            } else {
                                if (responseEncryptData.get(3) != null && !((String) responseEncryptData.get(3)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptVersion", responseEncryptData.get(3));
                                } else {
                                    jsonObj.put("encryptVersion", "");
                                }
                                if (responseEncryptData.get(4) != null && !((String) responseEncryptData.get(4)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptSerialNumber", responseEncryptData.get(4));
                                } else {
                                    jsonObj.put("encryptSerialNumber", "");
                                }
                                if (responseEncryptData.get(5) != null && !((String) responseEncryptData.get(5)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptIssuer", responseEncryptData.get(5));
                                } else {
                                    jsonObj.put("encryptIssuer", "");
                                }
                                if (responseEncryptData.get(6) != null && !((String) responseEncryptData.get(6)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptSubject", responseEncryptData.get(6));
                                } else {
                                    jsonObj.put("encryptSubject", "");
                                }
                                if (responseEncryptData.get(7) != null && !((String) responseEncryptData.get(7)).equalsIgnoreCase("")) {
                                    jsonObj.put("validFrom", responseEncryptData.get(7));
                                } else {
                                    jsonObj.put("validFrom", "");
                                }
                                if (responseEncryptData.get(8) != null && !((String) responseEncryptData.get(8)).equalsIgnoreCase("")) {
                                    jsonObj.put("validTo", responseEncryptData.get(8));
                                } else {
                                    jsonObj.put("validTo", "");
                                }
                                if (responseEncryptData.get(9) != null && !((String) responseEncryptData.get(9)).equalsIgnoreCase("")) {
                                    jsonObj.put("cnName", responseEncryptData.get(9));
                                } else {
                                    jsonObj.put("cnName", "");
                                }
                                if (responseEncryptData.get(10) != null && !((String) responseEncryptData.get(10)).equalsIgnoreCase("")) {
                                    jsonObj.put("pubkeyLen", responseEncryptData.get(10));
                                } else {
                                    jsonObj.put("pubkeyLen", "");
                                }
                                if (responseEncryptData.get(11) != null && !((String) responseEncryptData.get(11)).equalsIgnoreCase("")) {
                                    jsonObj.put("subjectAlternativeName", responseEncryptData.get(11));
                                } else {
                                    jsonObj.put("subjectAlternativeName", "");
                                }
                                if (responseEncryptData.get(12) != null && !((String) responseEncryptData.get(12)).equalsIgnoreCase("")) {
                                    jsonObj.put("thumbPrint", responseEncryptData.get(12));
                                } else {
                                    jsonObj.put("thumbPrint", "");
                                }
                                if (responseEncryptData.get(13) != null && !((String) responseEncryptData.get(13)).equalsIgnoreCase("")) {
                                    jsonObj.put("crtString", responseEncryptData.get(13));
                                } else {
                                    jsonObj.put("crtString", "");
                                }
                                if (responseEncryptData.get(14) != null && !((String) responseEncryptData.get(14)).equalsIgnoreCase("")) {
                                    jsonObj.put("crtClass", responseEncryptData.get(14));
                                } else {
                                    jsonObj.put("crtClass", "");
                                }
                            }
                        } else {
                            jsonObj.put("encryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Please select the Certificate for Encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("verifyData")) {
                    String dataToVerify = array.getJSONObject(0).get("textForSign").toString();

                    try {
                        dataToVerify = new String(Base64Service.decode(dataToVerify));
                        String dataForVerify = array.getJSONObject(0).get("textForVerify").toString();
                        String publicKeySign = array.getJSONObject(0).get("publicKeySign").toString();
                        String showDialog = "false";
                        String certString = array.getJSONObject(0).get("certString").toString();

                        boolean responseVerifyData = false;

                        if (showDialog != null && !showDialog.equalsIgnoreCase("") && showDialog.equalsIgnoreCase("true")) {
                            jsonObj.put("dialog", true);
                            responseVerifyData = ctrl.verifyTextWithDialogSHA2(dataToVerify, dataForVerify, certString);
                        } else {
                            jsonObj.put("dialog", false);
                            responseVerifyData = ctrl.verifyTextSHA2(dataToVerify, dataForVerify, publicKeySign);
                        }

                        if (responseVerifyData) {
                            jsonObj.put("msg", "Data verification done successfully");
                        } else {
                            jsonObj.put("msg", "Data verification failed");
                        }
                        jsonObj.put("flag", responseVerifyData);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptData")) {
                    try {
                        String dataForEncrypt = array.getJSONObject(0).get("dataForEncrypt").toString();
                        String publicKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();

                        ArrayList responseEncryptData = encryptData(dataForEncrypt, publicKey, ctrl);
                        if (responseEncryptData.size() > 1) {
                            if (responseEncryptData.get(0) != null && !((String) responseEncryptData.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedData", responseEncryptData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encryptedData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during exception.");
                            }
                            if (responseEncryptData.get(1) != null && !((String) responseEncryptData.get(1)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptPubKey", responseEncryptData.get(1));
                            } else {
                                jsonObj.put("encryptPubKey", "");
                            }
                            if (publicKey != null && !publicKey.equalsIgnoreCase("")
                                    && !publicKey.equalsIgnoreCase("null")) {
                                jsonObj.put("encryptVersion", "");
                                jsonObj.put("encryptSerialNumber", "");
                                jsonObj.put("encryptIssuer", "");
                                jsonObj.put("encryptSubject", "");
                                jsonObj.put("validFrom", "");
                                jsonObj.put("validTo", "");
                                jsonObj.put("cnName", "");
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("crtString", "");
                            } else {
                                if (responseEncryptData.get(2) != null && !((String) responseEncryptData.get(2)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptVersion", responseEncryptData.get(2));
                                } else {
                                    jsonObj.put("encryptVersion", "");
                                }
                                if (responseEncryptData.get(3) != null && !((String) responseEncryptData.get(3)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptSerialNumber", responseEncryptData.get(3));
                                } else {
                                    jsonObj.put("encryptSerialNumber", "");
                                }
                                if (responseEncryptData.get(4) != null && !((String) responseEncryptData.get(4)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptIssuer", responseEncryptData.get(4));
                                } else {
                                    jsonObj.put("encryptIssuer", "");
                                }
                                if (responseEncryptData.get(5) != null && !((String) responseEncryptData.get(5)).equalsIgnoreCase("")) {
                                    jsonObj.put("encryptSubject", responseEncryptData.get(5));
                                } else {
                                    jsonObj.put("encryptSubject", "");
                                }
                                if (responseEncryptData.get(6) != null && !((String) responseEncryptData.get(6)).equalsIgnoreCase("")) {
                                    jsonObj.put("validFrom", responseEncryptData.get(6));
                                } else {
                                    jsonObj.put("validFrom", "");
                                }
                                if (responseEncryptData.get(7) != null && !((String) responseEncryptData.get(7)).equalsIgnoreCase("")) {
                                    jsonObj.put("validTo", responseEncryptData.get(7));
                                } else {
                                    jsonObj.put("validTo", "");
                                }
                                if (responseEncryptData.get(8) != null && !((String) responseEncryptData.get(8)).equalsIgnoreCase("")) {
                                    jsonObj.put("cnName", responseEncryptData.get(8));
                                } else {
                                    jsonObj.put("cnName", "");
                                }
                                if (responseEncryptData.get(9) != null && !((String) responseEncryptData.get(9)).equalsIgnoreCase("")) {
                                    jsonObj.put("pubkeyLen", responseEncryptData.get(9));
                                } else {
                                    jsonObj.put("pubkeyLen", "");
                                }
                                if (responseEncryptData.get(10) != null && !((String) responseEncryptData.get(10)).equalsIgnoreCase("")) {
                                    jsonObj.put("subjectAlternativeName", responseEncryptData.get(10));
                                } else {
                                    jsonObj.put("subjectAlternativeName", "");
                                }
                                if (responseEncryptData.get(11) != null && !((String) responseEncryptData.get(11)).equalsIgnoreCase("")) {
                                    jsonObj.put("thumbPrint", responseEncryptData.get(11));
                                } else {
                                    jsonObj.put("thumbPrint", "");
                                }
                                if (responseEncryptData.get(12) != null && !((String) responseEncryptData.get(12)).equalsIgnoreCase("")) {
                                    jsonObj.put("crtString", responseEncryptData.get(12));
                                } else {
                                    jsonObj.put("crtString", "");
                                }
                            }
                        } else {
                            jsonObj.put("encryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Please select the Certificate for Encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("ramdomKeyGenerator")) {
                    int saltLength = (Integer) array.getJSONObject(0).get("saltlength");
                    int numOfStrings = (Integer) array.getJSONObject(0).get("numofstring");
                    ArrayList responsedata = generaterandom(saltLength, numOfStrings, ctrl);
                    try {
                        if (responsedata.size() >= 1) {
                            jsonObj.put("randomkeystr", responsedata);
                            jsonObj.put("flag", "true");
                            jsonObj.put("msg", "random key generated successfully");

                            if (responsedata.get(0) != null && !((String) responsedata.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("randomkeystr", responsedata.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "random key generated successfully");
                            } else {
                                jsonObj.put("randomkeystr", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during generating key");
                            }
                            if (responsedata.get(1) != null && !((String) responsedata.get(1)).equalsIgnoreCase("")) {
                                jsonObj.put("randomkeystr1", responsedata.get(1));
                            } else {
                                jsonObj.put("randomkeystr1", "");
                            }
                            if (responsedata.get(2) != null && !((String) responsedata.get(2)).equalsIgnoreCase("")) {
                                jsonObj.put("randomkeystr2", responsedata.get(2));
                            } else {
                                jsonObj.put("randomkeystr2", "");
                            }
                            if (responsedata.get(3) != null && !((String) responsedata.get(3)).equalsIgnoreCase("")) {
                                jsonObj.put("randomkeystr3", responsedata.get(3));
                            } else {
                                jsonObj.put("randomkeystr3", "");
                            }
                            if (responsedata.get(4) != null && !((String) responsedata.get(4)).equalsIgnoreCase("")) {
                                jsonObj.put("randomkeystr4", responsedata.get(4));
                            } else {
                                jsonObj.put("randomkeystr4", "");
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptGeneratedSeed")) {
                    try {
                        String GeneratedSeed = array.getJSONObject(0).get("GeneratedSeed").toString();
                        String PublicKeyEnc = array.getJSONObject(0).get("PublicKey").toString();
                        String srno = array.getJSONObject(0).get("srno").toString();
                        String certClass = array.getJSONObject(0).get("certClass").toString();

                        ArrayList responseEncryptData = encryptGeneratedSeed(GeneratedSeed, PublicKeyEnc, srno,
                                certClass, ctrl);
                        if (responseEncryptData.size() >= 1) {
                            if (responseEncryptData.get(0) != null
                                    && !((String) responseEncryptData.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedSymmetricData", responseEncryptData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            }
                            if (responseEncryptData.get(1) != null
                                    && !((String) responseEncryptData.get(1)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedSymmetricData1", responseEncryptData.get(1));
                            } else {
                                jsonObj.put("encryptedSymmetricData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during encryption.");
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptDataNprocure")) {
                    try {
                        String dataForSymmetricEncrypt1 = array.getJSONObject(0).get("PublicKey").toString();
                        String dataSecondaryKey = array.getJSONObject(0).get("PublicKeySec").toString();
                        String srno = array.getJSONObject(0).get("srno").toString();
                        int splitCriteria = (Integer) array.getJSONObject(0).get("splitcriteria");
                        ArrayList<String> dataForSymmetricEncrypt = new ArrayList<String>();
                        ArrayList<String> dataSecondary = new ArrayList<String>();

                        String keys[] = dataForSymmetricEncrypt1.split(",");
                        String secondaryKeys[] = dataSecondaryKey.split(",");
                        for (int i = 0; i < keys.length; i++) {
                            dataForSymmetricEncrypt.add(keys[i]);
                        }
                        for (int i = 0; i < secondaryKeys.length; i++) {
                            dataSecondary.add(secondaryKeys[i]);
                        }

                        ArrayList responseEncryptData = encryptDataNprocure(splitCriteria, dataForSymmetricEncrypt, dataSecondary, srno, ctrl);
                        if (responseEncryptData.size() >= 1) {
                            if (responseEncryptData.get(0) != null
                                    && !((String) responseEncryptData.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedSymmetricData", responseEncryptData);
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encryptedSymmetricData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during encryption.");
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptSymmetric")) {
                    try {
                        String dataForSymmetricDecrypt = array.getJSONObject(0).get("dataForSymmetricDecrypt").toString();
                        String secretkey = array.getJSONObject(0).get("keystring").toString();

                        ArrayList responseDecryptData = decryptSymmetricData(dataForSymmetricDecrypt, secretkey,
                                ctrl);
                        if (responseDecryptData.size() >= 1) {
                            if (responseDecryptData.get(0) != null
                                    && !((String) responseDecryptData.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("decryptedSymmetricData", responseDecryptData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Decryption  done successfully.");
                            } else {
                                jsonObj.put("encryptedSymmetricData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during Decryption.");
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptDataNprocure")) {
                    String serialno = array.getJSONObject(0).get("srno").toString();
                    String dataForDecrypt = array.getJSONObject(0).get("dataForDecrypt").toString();
                    System.out.println("srno" + serialno);
                    String s = "";
                    String hash = "";
                    String srNo = "";
                    String publicKey = "";
                    if (serialno != null && !serialno.equalsIgnoreCase("")) {

                        KeyStore ks = KeyStore.getInstance("Windows-My");
                        ks.load(null, null);

                        String alias = null;
                        Enumeration<String> en = ks.aliases();
                        X509Certificate cert = null;
                        while (en.hasMoreElements()) {
                            alias = en.nextElement();
                            cert = (X509Certificate) ks.getCertificate(alias);

                            String certSRFound = ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded()));
                            certSRFound = certSRFound.replaceAll("[\\u0000-\\u001f]", " ");
                            certSRFound = certSRFound.replaceAll("[^a-zA-Z0-9_-]", "");
                            serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                            serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                            System.out.println(certSRFound + "<  >" + serialno + "< >"
                                    + (certSRFound.equalsIgnoreCase(serialno)));
                            if (certSRFound.equals(serialno)) {

                                boolean certValid = CertVerificationService.certDateVerification(cert,
                                        DateUtility.getDateFromString(ctrl.getServer_date()));
                                System.out.println(certValid);
                                certValid &= CertVerificationService.certChainVerification(ks, alias);
                                System.out.println(certValid);
                                certValid &= CertVerificationService.certClassVerification(cert);
                                System.out.println(certValid);
                                certValid &= CertVerificationService.certCRLVerification(cert);
                                System.out.println(certValid);
                                certValid &= CertVerificationService.certCAVerification(ks, alias);
                                System.out.println(certValid);
                                certValid &= CertVerificationService.certIssuerVerification(cert);
                                System.out.println(certValid);
                                certValid &= CertVerificationService.certRootVerification(ks, alias);
                                System.out.println(certValid);

                                if (certValid) {
                                    String decryptedData = EncryptionService.decryptString(Base64Service.decode(dataForDecrypt),
                                            (PrivateKey) ks.getKey(alias, null));
                                    publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                    jsonObj.put("decryptedData", decryptedData);
                                    jsonObj.put("msg", "Decryption done successfully");
                                    jsonObj.put("publicKey", publicKey);
                                    jsonObj.put("flag", "true");
                                    break;
                                } else {
                                    hash = "Certificate Not Valid";
                                    jsonObj.put("msg", "Error in decrypting");
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                            } else {
                                hash = "Certificate Not installed in system";
                                jsonObj.put("msg", hash);
                                jsonObj.put("publicKey", "");
                                jsonObj.put("flag", "false");
                            }
                        }
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptSymmetricData")) {
                    try {

                        String dataForEncryption = array.getJSONObject(0).get("dataForEncryption").toString();
                        String salt = array.getJSONObject(0).get("saltString").toString();
                        String serialno = array.getJSONObject(0).get("serialno").toString();
                        System.out.println("srno" + serialno);
                        String s = "";
                        String hash = "";
                        String srNo = "";
                        String publicKey = "";
                        String keyVal = null;
                        if (serialno != null && !serialno.equalsIgnoreCase("")) {

                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);

                            String alias = null;
                            Enumeration<String> en = ks.aliases();
                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                String certSRFound = ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded()));
                                certSRFound = certSRFound.replaceAll("[\\u0000-\\u001f]", " ");
                                certSRFound = certSRFound.replaceAll("[^a-zA-Z0-9_-]", "");
                                serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                                System.out.println(certSRFound + "<  >" + serialno + "< >"
                                        + certSRFound.equalsIgnoreCase(serialno));
                                if (certSRFound.equals(serialno)) {

                                    boolean certValid = CertVerificationService.certDateVerification(cert,
                                            DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCRLVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);

                                    if (certValid) {
                                        keyVal = EncryptionService.decryptString(Base64Service.decode(salt),
                                                (PrivateKey) ks.getKey(alias, null));
                                        publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                        break;
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", "Error in decrypting");
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("flag", "false");
                                    }
                                } else {
                                    hash = "Certificate Not installed in system";
                                    jsonObj.put("msg", hash);
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                            }
                        }
                        if (keyVal != null && !keyVal.equalsIgnoreCase("")) {

                            ArrayList<String> responseEncryptData = encryptSymmetricData(dataForEncryption, keyVal, ctrl);
                            if (responseEncryptData.size() >= 1) {
                                jsonObj.put("encrytedSymmetrciDataRes", responseEncryptData);
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encrytedSymmetrciDataRes", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during encryption.");
                            }
                        } else {
                            jsonObj.put("encrytedSymmetrciDataRes", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Error occurred during encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptFormData")) {
                    try {

                        String dataFormEncryption = array.getJSONObject(0).get("formData").toString();
                        String salt = array.getJSONObject(0).get("saltString").toString();
                        String serialno = array.getJSONObject(0).get("serialno").toString();
                        System.out.println("srno" + serialno);
                        String s = "";
                        String hash = "";
                        String srNo = "";
                        String publicKey = "";
                        String keyVal = null;
                        if (serialno != null && !serialno.equalsIgnoreCase("")) {

                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);

                            String alias = null;
                            Enumeration<String> en = ks.aliases();
                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                String certSRFound = ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded()));
                                certSRFound = certSRFound.replaceAll("[\\u0000-\\u001f]", " ");
                                certSRFound = certSRFound.replaceAll("[^a-zA-Z0-9_-]", "");
                                serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                                System.out.println(certSRFound + "<  >" + serialno + "< >"
                                        + certSRFound.equalsIgnoreCase(serialno));
                                if (certSRFound.equals(serialno)) {

                                    boolean certValid = CertVerificationService.certDateVerification(cert,
                                            DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCRLVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);

                                    if (certValid) {
                                        keyVal = EncryptionService.decryptString(Base64Service.decode(salt),
                                                (PrivateKey) ks.getKey(alias, null));
                                        publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                        break;
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", "Error in decrypting");
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("flag", "false");
                                    }
                                } else {
                                    hash = "Certificate Not installed in system";
                                    jsonObj.put("msg", hash);
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                            }
                        }
                        System.out.println("dataFormEncryption" + dataFormEncryption);
                        dataFormEncryption = dataFormEncryption.replaceAll("\\[", "");
                        dataFormEncryption = dataFormEncryption.replaceAll("\\]", "");
                        dataFormEncryption = dataFormEncryption.replaceAll("\\{", "");
                        dataFormEncryption = dataFormEncryption.replaceAll("\\}", "");
                        dataFormEncryption = "{" + dataFormEncryption + "}";

                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map = mapper.readValue(dataFormEncryption, new TypeReference<Map<String, String>>() {
                        });
                        System.out.println("map" + map);
                        if (keyVal != null && !keyVal.equalsIgnoreCase("")) {
                            Map<String, String> responseEncryptData = encryptFormData(map, keyVal, ctrl);
                            if (responseEncryptData.size() >= 1) {
                                jsonObj.put("encrytedFormDataRes", responseEncryptData);
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encrytedFormDataRes", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during encryption.");
                            }
                        } else {
                            jsonObj.put("encrytedFormDataRes", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Error occurred during encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptSymmetricData")) {
                    try {

                        String dataForDecryption = array.getJSONObject(0).get("dataForDecryption").toString();
                        String salt = array.getJSONObject(0).get("saltString").toString();
                        String serialno = array.getJSONObject(0).get("serialno").toString();
                        System.out.println("srno" + serialno);
                        String s = "";
                        String hash = "";
                        String srNo = "";
                        String publicKey = "";
                        String keyVal = null;
                        if (serialno != null && !serialno.equalsIgnoreCase("")) {

                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);

                            String alias = null;
                            Enumeration<String> en = ks.aliases();
                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                String certSRFound = ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded()));
                                certSRFound = certSRFound.replaceAll("[\\u0000-\\u001f]", " ");
                                certSRFound = certSRFound.replaceAll("[^a-zA-Z0-9_-]", "");
                                serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                                System.out.println(certSRFound + "<  >" + serialno + "< >"
                                        + certSRFound.equalsIgnoreCase(serialno));
                                if (certSRFound.equals(serialno)) {

                                    boolean certValid = CertVerificationService.certDateVerification(cert,
                                            DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCRLVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);

                                    if (certValid) {
                                        keyVal = EncryptionService.decryptString(Base64Service.decode(salt),
                                                (PrivateKey) ks.getKey(alias, null));
                                        publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                        break;
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", "Error in decrypting");
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("flag", "false");
                                    }
                                } else {
                                    hash = "Certificate Not installed in system";
                                    jsonObj.put("msg", hash);
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                            }
                        }

                        ArrayList<String> responseDecryptData = decryptSymmetricData(dataForDecryption, keyVal, ctrl);
                        if (responseDecryptData.size() >= 1) {
                            jsonObj.put("decryptedSymmetricDataRes", responseDecryptData);
                            jsonObj.put("flag", "true");
                            jsonObj.put("msg", "Decryption done successfully.");
                        } else {
                            jsonObj.put("decryptedSymmetricDataRes", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Error occurred during Decryption.");
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        jsonObj.put("decryptedSymmetricDataRes", "");
                        jsonObj.put("flag", "false");
                        jsonObj.put("msg", "Error occurred during Decryption.");
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptAnyData")) {
                    try {
                        String dataForEncrypt = array.getJSONObject(0).get("dataForEncrypt").toString();
                        String publicKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();
                        String srno = array.getJSONObject(0).get("srno").toString();
                        String selcer = array.getJSONObject(0).get("selcer").toString();
                        ArrayList responseEncryptData = encryptAnyData(dataForEncrypt, publicKey, srno, selcer, ctrl);
                        if (responseEncryptData.size() > 1) {
                            if (responseEncryptData.get(0) != null && !((String) responseEncryptData.get(0)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptedData", responseEncryptData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Encryption done successfully.");
                            } else {
                                jsonObj.put("encryptedData", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Error occurred during exception.");
                            }
                        } else {
                            jsonObj.put("encryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Please select the Certificate for Encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                } else if (contextMethod.equalsIgnoreCase("decryptAnyData")) {
                    try {
                        String dataForDecrypt = array.getJSONObject(0).get("dataForDecrypt").toString();
                        ArrayList<String> dataForDecryption = new ArrayList<String>();
                        String values[] = dataForDecrypt.split(",");
                        for (int i = 0; i < values.length; i++) {
                            dataForDecryption.add(values[i]);
                        }
                        String serialno = array.getJSONObject(0).get("srno").toString();
                        String selcer = array.getJSONObject(0).get("selcer").toString();
                        System.out.println("srno" + serialno);
                        String s = "";
                        String hash = "";
                        String alias = null;
                        String publicKey = "";
                        if (selcer.equalsIgnoreCase("n")) {
                            ArrayList<String> decryptedData = new ArrayList<String>();
                            if (serialno != null && !serialno.equalsIgnoreCase("")) {

                                KeyStore ks = CertificateService.getKeyStore();

                                Map dataMap = CertificateService.getCertsFromKeystore(ks);
                                Iterator it = dataMap.keySet().iterator();
                                if (dataMap.size() != 0) {
                                    while (it.hasNext()) {
                                        alias = (String) it.next();
                                        X509Certificate cert = (X509Certificate) dataMap.get(alias);
                                        Map params = CertVerificationService.getCertParams(cert);
                                        String tmpSerialNo = params.get("srNo").toString();

                                        serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                        serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");

                                        tmpSerialNo = tmpSerialNo.replaceAll("[\\u0000-\\u001f]", " ");
                                        tmpSerialNo = tmpSerialNo.replaceAll("[^a-zA-Z0-9_-]", "");

                                        String inputSerialNo = new String(serialno.replaceAll(" ", "").trim().getBytes("UTF-8"), "UTF-8");
                                        String foundSerialNo = new String(tmpSerialNo.replaceAll(" ", "").trim().getBytes("UTF-8"), "UTF-8");

                                        System.out.println("input serila number ==> " + inputSerialNo + " ==> found serila number ==> " + foundSerialNo + " ==> is equals ==> " + inputSerialNo.equals(foundSerialNo));
                                        if (inputSerialNo.equals(foundSerialNo)) {

                                            boolean certValid = CertVerificationService.certDateVerification(cert, DateUtility.getDateFromString(ctrl.getServer_date()));
                                            System.out.println(certValid);
                                            certValid &= CertVerificationService.certChainVerification(ks, alias);
                                            System.out.println(certValid);
                                            certValid &= CertVerificationService.certClassVerification(cert);
                                            System.out.println(certValid);
                                            certValid &= CertVerificationService.certCRLVerification(cert);
                                            System.out.println(certValid);
                                            certValid &= CertVerificationService.certCAVerification(ks, alias);
                                            System.out.println(certValid);
                                            certValid &= CertVerificationService.certIssuerVerification(cert);
                                            System.out.println(certValid);
                                            certValid &= CertVerificationService.certRootVerification(ks, alias);
                                            System.out.println(certValid);

                                            if (certValid) {
                                                for (int i = 0; i < dataForDecryption.size(); i++) {
                                                    decryptedData.add(EncryptionService.decryptString(Base64Service.decode(dataForDecryption.get(i)),
                                                            (PrivateKey) ks.getKey(alias, null)));
                                                }

                                            }

                                            publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                            if (decryptedData.size() > 0) {
                                                jsonObj.put("decrytedDataRes", decryptedData);
                                                jsonObj.put("msg", "Decryption done successfully");
                                                jsonObj.put("publicKey", publicKey);
                                                jsonObj.put("flag", "true");
                                                break;
                                            } else {
                                                jsonObj.put("decrytedDataRes", "");
                                                jsonObj.put("msg", "Error in decryption");
                                                jsonObj.put("publicKey", publicKey);
                                                jsonObj.put("flag", "false");
                                                break;
                                            }
                                        } else {
                                            hash = "Certificate Not Valid";
                                            jsonObj.put("msg", "Error in decrypting");
                                            jsonObj.put("publicKey", "");
                                            jsonObj.put("flag", "false");
                                        }
                                    }
                                } else {
                                    hash = "Certificate Not installed in system";
                                    jsonObj.put("msg", hash);
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }

                            } else {
                                hash = "Certificate Not installed in system";
                                jsonObj.put("msg", hash);
                                jsonObj.put("publicKey", "");
                                jsonObj.put("flag", "false");
                            }
                        } else {
                            ArrayList responseDecryptData = decryptAnyData(dataForDecryption, serialno, ctrl);
                            if (responseDecryptData.size() >= 1) {
                                jsonObj.put("decrytedDataRes", responseDecryptData);
                                jsonObj.put("msg", "Decryption done successfully");
                                jsonObj.put("publicKey", publicKey);
                                jsonObj.put("flag", "true");
                            } else {
                                jsonObj.put("decrytedDataRes", "");
                                jsonObj.put("msg", "Error in decryption");
                                jsonObj.put("publicKey", publicKey);
                                jsonObj.put("flag", "false");
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptFormDataDSC")) {
                    try {

                        String dataFormEncryption = array.getJSONObject(0).get("formData").toString();
                        String serialno = array.getJSONObject(0).get("serialno").toString();
                        System.out.println("dataFormEncryption" + dataFormEncryption);
                        dataFormEncryption = dataFormEncryption.replaceAll("\\[", "");
                        dataFormEncryption = dataFormEncryption.replaceAll("\\]", "");
                        dataFormEncryption = dataFormEncryption.replaceAll("\\{", "");
                        dataFormEncryption = dataFormEncryption.replaceAll("\\}", "");
                        dataFormEncryption = "{" + dataFormEncryption + "}";

                        ObjectMapper mapper = new ObjectMapper();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map = mapper.readValue(dataFormEncryption, new TypeReference<Map<String, String>>() {
                        });
                        System.out.println("map" + map);
                        Map<String, String> responseEncryptData = encryptFormDataDSC(map, serialno, ctrl);

                        if (responseEncryptData.size() >= 1) {
                            jsonObj.put("encrytedFormDataRes", responseEncryptData);
                            jsonObj.put("flag", "true");
                            jsonObj.put("msg", "Encryption done successfully.");
                        } else {
                            jsonObj.put("encrytedFormDataRes", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Error occurred during encryption.");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptFormDataDSC")) {
                    try {
                        String dataFormDecryption = array.getJSONObject(0).get("decryptFormData").toString();
                        String serialno = array.getJSONObject(0).get("serialno").toString();
                        Map<String, String> resultMap = new HashMap<String, String>();
                        ObjectMapper mapperObj = new ObjectMapper();
                        resultMap = mapperObj.readValue(dataFormDecryption,
                                new TypeReference<HashMap<String, String>>() {
                        });
                        System.out.println("map" + resultMap);
                        System.out.println("srno" + serialno);
                        String s = "";
                        String hash = "";
                        String srNo = "";
                        String publicKey = "";
                        if (serialno != null && !serialno.equalsIgnoreCase("")) {

                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);

                            String alias = null;
                            Enumeration<String> en = ks.aliases();
                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);

                                String certSRFound = ctrl.getSrNoFromCertStr(Base64Service.encode(cert.getEncoded()));
                                certSRFound = certSRFound.replaceAll("[\\u0000-\\u001f]", " ");
                                certSRFound = certSRFound.replaceAll("[^a-zA-Z0-9_-]", "");
                                serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                                System.out.println(certSRFound + "<  >" + serialno + "< >"
                                        + certSRFound.equalsIgnoreCase(serialno));
                                if (certSRFound.equals(serialno)) {

                                    boolean certValid = CertVerificationService.certDateVerification(cert,
                                            DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCRLVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);

                                    if (certValid) {
                                        Map<String, String> decryptedMap = new HashMap<String, String>();
                                        for (Map.Entry<String, String> entry : resultMap.entrySet()) {
                                            String decryptedData = EncryptionService.decryptString(
                                                    Base64Service.decode(entry.getValue()),
                                                    (PrivateKey) ks.getKey(alias, null));
                                            decryptedMap.put(entry.getKey(), decryptedData);
                                        }
                                        publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                        jsonObj.put("decrytedFormDataRes", decryptedMap);
                                        jsonObj.put("msg", "Decryption done successfully");
                                        jsonObj.put("publicKey", publicKey);
                                        jsonObj.put("flag", "true");
                                        break;
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", "Error in decrypting");
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("flag", "false");
                                    }
                                } else {
                                    hash = "Certificate Not installed in system";
                                    jsonObj.put("msg", hash);
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("flag", "false");
                                }
                            }
                        }

                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("decryptData")) {
                    try {
                        String dataForDecrypt = array.getJSONObject(0).get("dataForDecrypt").toString();

                        ArrayList responseDecryptData = decryptData(dataForDecrypt, ctrl);
                        if (responseDecryptData.size() > 0) {
                            if (responseDecryptData.size() > 0) {
                                if (responseDecryptData.get(0) != null && !((String) responseDecryptData.get(0)).equalsIgnoreCase("")) {
                                    jsonObj.put("decryptedData", responseDecryptData.get(0));
                                    jsonObj.put("flag", "true");
                                    jsonObj.put("msg", "Decryption done successfully.");
                                    if (responseDecryptData.get(1) != null && !((String) responseDecryptData.get(1)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptPubKey", responseDecryptData.get(1));
                                    } else {
                                        jsonObj.put("encryptPubKey", "");
                                    }
                                    if (responseDecryptData.get(2) != null && !((String) responseDecryptData.get(2)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptVersion", responseDecryptData.get(2));
                                    } else {
                                        jsonObj.put("encryptVersion", "");
                                    }
                                    if (responseDecryptData.get(3) != null && !((String) responseDecryptData.get(3)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptSerialNumber", responseDecryptData.get(3));
                                    } else {
                                        jsonObj.put("encryptSerialNumber", "");
                                    }
                                    if (responseDecryptData.get(4) != null && !((String) responseDecryptData.get(4)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptIssuer", responseDecryptData.get(4));
                                    } else {
                                        jsonObj.put("encryptIssuer", "");
                                    }
                                    if (responseDecryptData.get(5) != null && !((String) responseDecryptData.get(5)).equalsIgnoreCase("")) {
                                        jsonObj.put("encryptSubject", responseDecryptData.get(5));
                                    } else {
                                        jsonObj.put("encryptSubject", "");
                                    }
                                } else {
                                    jsonObj.put("decryptedData", "");
                                    jsonObj.put("flag", "false");
                                    jsonObj.put("msg", "Decryption is not performed properly");
                                }
                            }
                        } else {
                            jsonObj.put("decryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Decryption is not performed properly");
                        }
                        System.out.println("original data :::" + (String) responseDecryptData.get(0));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("signDataDotnet")) {
                    String serialno = array.getJSONObject(0).get("serialNumber").toString().trim();
                    String data = array.getJSONObject(0).get("callSignDotnet").toString();
                    String showDialog = array.getJSONObject(0).get("isdialogshow").toString();
                    System.out.println(serialno);
                    String hash = "";
                    String publicKey = "";
                    String certString = "";
                    if (serialno != null && !serialno.equalsIgnoreCase("") && showDialog != null && !showDialog.equalsIgnoreCase("")) {
                        if (showDialog.equalsIgnoreCase("false")) {
                            KeyStore ks = KeyStore.getInstance("Windows-My");
                            ks.load(null, null);
                            String alias = null;
                            Enumeration<String> en = ks.aliases();

                            X509Certificate cert = null;
                            while (en.hasMoreElements()) {
                                alias = en.nextElement();
                                cert = (X509Certificate) ks.getCertificate(alias);
                                String certSerialNo = Base64Service.convertToString(cert.getSerialNumber().toByteArray(), 0).trim();
                                certSerialNo = certSerialNo.replace(" ", "");
                                serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                                certSerialNo = certSerialNo.replaceAll("[\\u0000-\\u001f]", " ");
                                certSerialNo = certSerialNo.replaceAll("[^a-zA-Z0-9_-]", "");
                                System.out.println(certSerialNo + "<  >" + serialno + "< >"
                                        + certSerialNo.equalsIgnoreCase(serialno));
                                if (certSerialNo.equals(serialno)) {

                                    boolean certValid = CertVerificationService.certDateVerification(cert,
                                            DateUtility.getDateFromString(ctrl.getServer_date()));
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certChainVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certClassVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCRLVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certCAVerification(ks, alias);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certIssuerVerification(cert);
                                    System.out.println(certValid);
                                    certValid &= CertVerificationService.certRootVerification(ks, alias);
                                    System.out.println(certValid);

                                    if (certValid) {
                                        hash = Base64Service
                                                .encode(SigningServiceSHA2.signStringSHA2(
                                                        (PrivateKey) ks.getKey(alias, null), data));
                                        publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                        certString = Base64Service.encode(cert.getEncoded());
                                        System.out.println("Data Signed :: " + hash);
                                        break;
                                    } else {
                                        hash = "Certificate Not Valid";
                                        jsonObj.put("msg", hash);
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("certString", "");
                                        jsonObj.put("flag", "false");
                                    }
                                }
                            }
                        } else {
                            hash = ctrl.getSignDialog(data, serialno);
                            publicKey = ctrl.getClientPublicKeyString();
                            certString = ctrl.getClientCertString();
                            System.out.println("Data Signed :: " + hash);
                        }
                        jsonObj.put("msg", hash);
                        jsonObj.put("publicKey", publicKey);
                        jsonObj.put("certString", certString);
                        jsonObj.put("flag", String.valueOf(hash != null && publicKey != null && !publicKey.equals("")));
                    } else {
                        hash = "Certificate Not installed in system";
                        jsonObj.put("msg", hash);
                        jsonObj.put("publicKey", "");
                        jsonObj.put("certString", "");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("signFileBase64String")) {
                    String serialno = array.getJSONObject(0).get("serialNumber").toString().trim();
                    String FileBase64String = array.getJSONObject(0).get("FileBase64String").toString();
                    String showDialog = array.getJSONObject(0).get("isdialogshow").toString();
                    String fileName = baseFileName(array.getJSONObject(0).get("fileName").toString());
                    String outputFname = fileName + ".sig";
                    System.out.println(serialno);
                    String hash = "";
                    String publicKey = "";
                    String certString = "";

                    String orgFilePath = ctrl.createTempFile(fileName);
                    String outPutFile = ctrl.createTempFile(outputFname);
                    boolean result = writeBytesToFile(Base64Service.decode(FileBase64String), orgFilePath);
                    if (result) {
                        if (serialno != null && !serialno.equalsIgnoreCase("") && showDialog != null && !showDialog.equalsIgnoreCase("")) {
                            if (showDialog.equalsIgnoreCase("false")) {
                                KeyStore ks = KeyStore.getInstance("Windows-My");
                                ks.load(null, null);
                                String alias = null;
                                Enumeration<String> en = ks.aliases();

                                X509Certificate cert = null;
                                while (en.hasMoreElements()) {
                                    alias = en.nextElement();
                                    cert = (X509Certificate) ks.getCertificate(alias);
                                    String certSerialNo = Base64Service.convertToString(cert.getSerialNumber().toByteArray(), 0).trim();
                                    certSerialNo = certSerialNo.replace(" ", "");
                                    serialno = serialno.replaceAll("[\\u0000-\\u001f]", " ");
                                    serialno = serialno.replaceAll("[^a-zA-Z0-9_-]", "");
                                    certSerialNo = certSerialNo.replaceAll("[\\u0000-\\u001f]", " ");
                                    certSerialNo = certSerialNo.replaceAll("[^a-zA-Z0-9_-]", "");
                                    System.out.println(certSerialNo + "<  >" + serialno + "< >" + certSerialNo.equalsIgnoreCase(serialno));
                                    if (certSerialNo.equals(serialno)) {

                                        boolean certValid = CertVerificationService.certDateVerification(cert, DateUtility.getDateFromString(ctrl.getServer_date()));
                                        System.out.println(certValid);
                                        certValid &= CertVerificationService.certChainVerification(ks, alias);
                                        System.out.println(certValid);
                                        certValid &= CertVerificationService.certClassVerification(cert);
                                        System.out.println(certValid);
                                        certValid &= CertVerificationService.certCRLVerification(cert);
                                        System.out.println(certValid);
                                        certValid &= CertVerificationService.certCAVerification(ks, alias);
                                        System.out.println(certValid);
                                        certValid &= CertVerificationService.certIssuerVerification(cert);
                                        System.out.println(certValid);
                                        certValid &= CertVerificationService.certRootVerification(ks, alias);
                                        System.out.println(certValid);

                                        if (certValid) {
                                            boolean isSigned = SigningServiceAttachMode3.signFileAttachedMode(orgFilePath,
                                                    (PrivateKey) ks.getKey(alias, null), cert, outPutFile,
                                                    "SHA256withRSA", serverDt);
                                            if (isSigned) {
                                                publicKey = Base64Service.encode(cert.getPublicKey().getEncoded());
                                                certString = Base64Service.encode(cert.getEncoded());

                                                byte bFile[] = Files.readAllBytes(new File(outPutFile).toPath());
                                                String output = Base64Service.encode(bFile);

                                                jsonObj.put("signedFile", output);
                                                jsonObj.put("msg", "File signed Successfully");
                                                jsonObj.put("publicKey", publicKey);
                                                jsonObj.put("certString", certString);
                                                jsonObj.put("flag", "true");
                                                break;
                                            } else {
                                                jsonObj.put("signedFile", "");
                                                jsonObj.put("msg", "File signed failed");
                                                jsonObj.put("publicKey", "");
                                                jsonObj.put("certString", "");
                                                jsonObj.put("flag", "false");
                                                break;
                                            }
                                        } else {
                                            jsonObj.put("signedFile", "");
                                            jsonObj.put("msg", "File signed failed");
                                            jsonObj.put("publicKey", "");
                                            jsonObj.put("certString", "");
                                            jsonObj.put("flag", "false");

                                        }
                                    } else {
                                        jsonObj.put("signedFile", "");
                                        jsonObj.put("msg", "Serila number certifcate not fould");
                                        jsonObj.put("publicKey", "");
                                        jsonObj.put("certString", "");
                                        jsonObj.put("flag", "false");
                                    }
                                }
                            } else {

                                boolean isSigned = ctrl.signFileAttachedModeSHA2(orgFilePath, outPutFile, serverDate, serialno);
                                if (isSigned) {
                                    publicKey = ctrl.getClientPublicKeyString();
                                    certString = ctrl.getClientCertString();

                                    byte bFile[] = Files.readAllBytes(new File(outPutFile).toPath());
                                    String output = Base64Service.encode(bFile);

                                    jsonObj.put("signedFile", output);
                                    jsonObj.put("msg", "File signed Successfully");
                                    jsonObj.put("publicKey", publicKey);
                                    jsonObj.put("certString", certString);
                                    jsonObj.put("flag", "true");
                                } else {
                                    jsonObj.put("signedFile", "");
                                    jsonObj.put("msg", "File signed failed");
                                    jsonObj.put("publicKey", "");
                                    jsonObj.put("certString", "");
                                    jsonObj.put("flag", "false");
                                }
                            }
                        } else {
                            hash = "certSerila number or show diallg box is blank";
                            jsonObj.put("signedFile", "");
                            jsonObj.put("msg", hash);
                            jsonObj.put("publicKey", "");
                            jsonObj.put("certString", "");
                            jsonObj.put("flag", "false");
                        }
                    } else {
                        hash = "not able to create temporary file";
                        jsonObj.put("signedFile", "");
                        jsonObj.put("msg", hash);
                        jsonObj.put("publicKey", "");
                        jsonObj.put("certString", "");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("verifyFileBase64String")) {
                    String FileBase64String = array.getJSONObject(0).get("FileBase64String").toString();
                    String fileName = baseFileName(array.getJSONObject(0).get("fileName").toString());
                    String outputFname = fileName.substring(0, fileName.length() - 4);
                    String hash = "";
                    String publicKey = "";
                    String certString = "";
                    String orgFilePath = ctrl.createTempFile(fileName);
                    String outPutFile = ctrl.createTempFile(outputFname);
                    boolean result = writeBytesToFile(Base64Service.decode(FileBase64String), orgFilePath);
                    if (result) {
                        boolean verified = ctrl.verifyFileAttachedModeSHA2(orgFilePath, outPutFile);
                        if (verified) {
                            byte bFile[] = Files.readAllBytes(new File(outPutFile).toPath());
                            String output = Base64Service.encode(bFile);

                            jsonObj.put("msg", "file verification successful");
                            jsonObj.put("base64orginalFile", output);
                            jsonObj.put("flag", "true");
                        } else {
                            jsonObj.put("msg", "file verification failed");
                            jsonObj.put("base64orginalFile", "");
                            jsonObj.put("flag", "false");
                        }
                    } else {
                        jsonObj.put("msg", "not able to create temporary file");
                        jsonObj.put("base64orginalFile", "");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("encryptPAN")) {
                    String pan = array.getJSONObject(0).get("pan").toString();
                    String md5pan = PKICtrl.stringtoMD5(pan);
                    jsonObj.put("msg", "PAN encryption successfully done.");
                    jsonObj.put("encryptedPAN", md5pan);
                    jsonObj.put("flag", "true");
                } else if (contextMethod.equalsIgnoreCase("selectPdfFile")) {
                    String responseSelectPDFFile = ctrl.selectFile();
                    if (responseSelectPDFFile != null && !responseSelectPDFFile.equalsIgnoreCase("")) {
                        jsonObj.put("pdfFilePath", responseSelectPDFFile);
                        jsonObj.put("msg", "Your selected PDF file is: ");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("pdfFilePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("saveFile")) {
                    String responseSaveFile = ctrl.selectFileToSave();
                    if (responseSaveFile != null && !responseSaveFile.equalsIgnoreCase("")) {
                        if (responseSaveFile.lastIndexOf(".") > 0 && responseSaveFile.substring(responseSaveFile.lastIndexOf(".")).length() > 3) {
                            jsonObj.put("fileSavePath", responseSaveFile);
                            jsonObj.put("type", array.getJSONObject(0).get("type").toString());
                            jsonObj.put("msg", "Your selected path to save file: ");
                            jsonObj.put("flag", "true");
                        } else {
                            jsonObj.put("fileSavePath", "");
                            jsonObj.put("msg", "Enter file extension (e.g. '.txt')");
                            jsonObj.put("flag", "false");
                        }
                    } else {
                        jsonObj.put("fileSavePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("savePdfFile")) {
                    String responseSavePDFFile = ctrl.selectFileToSave();
                    if (responseSavePDFFile != null && !responseSavePDFFile.equalsIgnoreCase("")) {
                        if (!responseSavePDFFile.endsWith(".pdf")) {
                            jsonObj.put("pdfFileSavePath", "");
                            jsonObj.put("msg", "Filetype should be .pdf");
                            jsonObj.put("flag", "false");
                        } else {
                            jsonObj.put("pdfFileSavePath", responseSavePDFFile);
                            jsonObj.put("msg", "Your selected path to save PDF: ");
                            jsonObj.put("flag", "true");
                        }
                    } else {
                        jsonObj.put("pdfFileSavePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("savePdfBase64File")) {
                    String responseSavePDFFile = ctrl.selectFileToSave();
                    if (responseSavePDFFile != null && !responseSavePDFFile.equalsIgnoreCase("")) {
                        if (!responseSavePDFFile.endsWith(".pdf")) {
                            jsonObj.put("pdfFileSavePath", "");
                            jsonObj.put("msg", "Filetype should be .pdf");
                            jsonObj.put("flag", "false");
                        } else {
                            jsonObj.put("pdfFileSavePath", responseSavePDFFile);
                            jsonObj.put("msg", "Your selected path to save PDF: ");
                            jsonObj.put("flag", "true");
                        }
                    } else {
                        jsonObj.put("pdfFileSavePath", "");
                        jsonObj.put("msg", "You have not selected any file");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("signPdfFileClient")) {
                    String filePath = array.getJSONObject(0).get("pdfFilePath").toString();
                    String fileSavePath = array.getJSONObject(0).get("pdfFileSavePath").toString();
                    String xleft = "500";
                    String ytop = "10";
                    String width = "585";
                    String height = "80";

                    if (array.getJSONObject(0).get("topCoordinate") != null
                            && !array.getJSONObject(0).get("topCoordinate").toString().equalsIgnoreCase("")) {
                        ytop = array.getJSONObject(0).get("topCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("leftCoordinate") != null
                            && !array.getJSONObject(0).get("leftCoordinate").toString().equalsIgnoreCase("")) {
                        xleft = array.getJSONObject(0).get("leftCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("widthCoordinate") != null
                            && !array.getJSONObject(0).get("widthCoordinate").toString().equalsIgnoreCase("")) {
                        width = array.getJSONObject(0).get("widthCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("heightCoordinate") != null
                            && !array.getJSONObject(0).get("heightCoordinate").toString().equalsIgnoreCase("")) {
                        height = array.getJSONObject(0).get("heightCoordinate").toString();
                    }

                    String coordinates = xleft + "," + ytop + "," + width + "," + height;
                    String signOnPages = "1";

                    if (array.getJSONObject(0).get("signOnPages").toString() != null) {
                        signOnPages = array.getJSONObject(0).get("signOnPages").toString();
                    }

                    String responseSignPDFFile = ctrlPDF.signPDFFile(filePath, fileSavePath, coordinates, signOnPages);
                    if (responseSignPDFFile != null && !responseSignPDFFile.equalsIgnoreCase("")) {
                        File f = new File(responseSignPDFFile);
                        FileInputStream fileInputStream = new FileInputStream(f);
                        byte[] bs = IOUtils.toByteArray(fileInputStream);
                        fileInputStream.close();

                        String base64String = Base64Service.encode(bs);
                        jsonObj.put("signPDFFileByte", base64String);
                        jsonObj.put("signPDFFilePath", "Your file saved at: " + responseSignPDFFile);
                        jsonObj.put("msg", "PDF signing done successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("signPDFFileByte", "");
                        jsonObj.put("signPDFFilePath", "");
                        jsonObj.put("msg", "PDF signing failed");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("base64Signfile")) {
                    String base64 = array.getJSONObject(0).get("pdfFileBase64").toString();
                    System.out.println(base64);

                    String top = "100";
                    String left = "10";
                    String width = "200";
                    String height = "50";
                    String certserial = "";

                    if (array.getJSONObject(0).get("topCoordinate") != null
                            && !array.getJSONObject(0).get("topCoordinate").toString().equalsIgnoreCase("")) {
                        top = array.getJSONObject(0).get("topCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("leftCoordinate") != null
                            && !array.getJSONObject(0).get("leftCoordinate").toString().equalsIgnoreCase("")) {
                        left = array.getJSONObject(0).get("leftCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("widthCoordinate") != null
                            && !array.getJSONObject(0).get("widthCoordinate").toString().equalsIgnoreCase("")) {
                        width = array.getJSONObject(0).get("widthCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("heightCoordinate") != null
                            && !array.getJSONObject(0).get("heightCoordinate").toString().equalsIgnoreCase("")) {
                        height = array.getJSONObject(0).get("heightCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("certserial").toString() != null
                            && array.getJSONObject(0).get("certserial").toString() != "") {
                        certserial = array.getJSONObject(0).get("certserial").toString();
                    }
                    String coordinates = top + "," + left + "," + width + "," + height;
                    String signOnPages = "1";

                    if (array.getJSONObject(0).get("signOnPages") != null) {
                        signOnPages = array.getJSONObject(0).get("signOnPages").toString();
                    }

                    String responseSignPDFFile = ctrlPDF.signPDFFileBase64(base64, coordinates, signOnPages, certserial);
                    if (responseSignPDFFile != null && !responseSignPDFFile.equalsIgnoreCase("")) {
                        File f = new File(responseSignPDFFile);
                        FileInputStream fileInputStream = new FileInputStream(f);
                        byte[] bs = IOUtils.toByteArray(fileInputStream);
                        fileInputStream.close();

                        String base64String = Base64Service.encode(bs);

                        System.out.println("String : " + bs.toString());
                        jsonObj.put("signPDFFileBase64", base64String);
                        jsonObj.put("msg", "Signing successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("signPDFFileBase64", "");
                        jsonObj.put("msg", "Signing failed");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("base64PDFSignfile")) {
                    String base64 = array.getJSONObject(0).get("pdfFileBase64").toString();
                    String fileSavePath = array.getJSONObject(0).get("pdfFileSavePath").toString();
                    String xleft = "500";
                    String ytop = "10";
                    String width = "585";
                    String height = "80";

                    if (array.getJSONObject(0).get("topCoordinate") != null
                            && !array.getJSONObject(0).get("topCoordinate").toString().equalsIgnoreCase("")) {
                        ytop = array.getJSONObject(0).get("topCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("leftCoordinate") != null
                            && !array.getJSONObject(0).get("leftCoordinate").toString().equalsIgnoreCase("")) {
                        xleft = array.getJSONObject(0).get("leftCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("widthCoordinate") != null
                            && !array.getJSONObject(0).get("widthCoordinate").toString().equalsIgnoreCase("")) {
                        width = array.getJSONObject(0).get("widthCoordinate").toString();
                    }
                    if (array.getJSONObject(0).get("heightCoordinate") != null
                            && !array.getJSONObject(0).get("heightCoordinate").toString().equalsIgnoreCase("")) {
                        height = array.getJSONObject(0).get("heightCoordinate").toString();
                    }

                    String coordinates = xleft + "," + ytop + "," + width + "," + height;
                    String signOnPages = "1";

                    if (array.getJSONObject(0).get("signOnPages") != null) {
                        signOnPages = array.getJSONObject(0).get("signOnPages").toString();
                    }

                    String pdfFilePath = ctrl.createTempFile("original.pdf");
                    writeBytesToFile(Base64Service.decode(base64), pdfFilePath);
                    String responseSignPDFFile = ctrlPDF.signPDFFile(pdfFilePath, fileSavePath, coordinates, signOnPages);
                    if (responseSignPDFFile != null && !responseSignPDFFile.equalsIgnoreCase("")) {
                        jsonObj.put("signPDFBase64Path", "Your file saved at: " + responseSignPDFFile);
                        jsonObj.put("msg", "Base 64 PDF signing done successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("signPDFBase64Path", "");
                        jsonObj.put("msg", "Base 64 PDF signing failed");
                        jsonObj.put("flag", "false");
                    }
                } else if (contextMethod.equalsIgnoreCase("base64Encryptfile")) {
                    String base64Str = array.getJSONObject(0).get("base64Str").toString();
                    String filePath = array.getJSONObject(0).get("fileSavedPath").toString();
                    String pubKey = array.getJSONObject(0).get("publicKeyEncrypt").toString();

                    String fileName = baseFileName(filePath);
                    String responseEncFile = ctrl.encryptFileToFileBase64(base64Str, fileName, filePath, pubKey);
                    if (responseEncFile != null && !responseEncFile.equalsIgnoreCase("")) {
                        jsonObj.put("filePathBase64", "Your file saved at: " + responseEncFile);
                        jsonObj.put("msg", "Base 64 encryption done successfully");
                        jsonObj.put("flag", "true");
                    } else {
                        jsonObj.put("filePathBase64", "");
                        jsonObj.put("msg", "Base 64 encryption failed");
                        jsonObj.put("flag", "false");
                    }

                } else if (contextMethod.equalsIgnoreCase("MapSignCer")) {
                    String textToSign = array.getJSONObject(0).get("sampledata").toString();
                    try {
                        textToSign = new String(Base64Service.decode(textToSign));
                        ArrayList<String> responseSignData = SignText(textToSign, ctrl, "");
                        System.out.println("text to sign length =>" + textToSign.length());
                        if (responseSignData.size() > 0) {
                            if (responseSignData.get(0) != null && !responseSignData.get(0).equalsIgnoreCase("")) {
                                jsonObj.put("hash", responseSignData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("hash", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Hash not available");
                            }
                            if (responseSignData.get(1) != null && !responseSignData.get(1).equalsIgnoreCase("")) {
                                jsonObj.put("pubKey", responseSignData.get(1));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("pubKey", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public key not available");
                            }
                            if (responseSignData.get(2) != null && !responseSignData.get(2).equalsIgnoreCase("")) {
                                jsonObj.put("version", responseSignData.get(2));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("version", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate version not available");
                            }
                            if (responseSignData.get(3) != null && !responseSignData.get(3).equalsIgnoreCase("")) {
                                jsonObj.put("serialNumber", responseSignData.get(3));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("serialNumber", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Serial number not available");
                            }
                            if (responseSignData.get(4) != null && !responseSignData.get(4).equalsIgnoreCase("")) {
                                jsonObj.put("issuer", responseSignData.get(4));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("issuer", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issuer not available");
                            }
                            if (responseSignData.get(5) != null && !responseSignData.get(5).equalsIgnoreCase("")) {
                                jsonObj.put("subject", responseSignData.get(5));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("subject", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject not available");
                            }
                            if (responseSignData.get(6) != null && !responseSignData.get(6).equalsIgnoreCase("")) {
                                jsonObj.put("validFrom", responseSignData.get(6));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("validFrom", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issue date not available");
                            }
                            if (responseSignData.get(7) != null && !responseSignData.get(7).equalsIgnoreCase("")) {
                                jsonObj.put("validTo", responseSignData.get(7));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("validTo", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Expiry date not available");
                            }
                            if (responseSignData.get(8) != null && !responseSignData.get(8).equalsIgnoreCase("")) {
                                jsonObj.put("cnName", responseSignData.get(8));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("cnName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "CN not available");
                            }
                            if (responseSignData.get(9) != null && !responseSignData.get(9).equalsIgnoreCase("")) {
                                jsonObj.put("pubkeyLen", responseSignData.get(9));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public Key Length not available");
                            }
                            if (responseSignData.get(10) != null && !responseSignData.get(10).equalsIgnoreCase("")) {
                                jsonObj.put("subjectAlternativeName", responseSignData.get(10));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject Alternative Name not available");
                            }
                            if (responseSignData.get(11) != null && !responseSignData.get(11).equalsIgnoreCase("")) {
                                jsonObj.put("thumbPrint", responseSignData.get(11));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Thumb Print not available");
                            }
                            if (responseSignData.get(12) != null && !responseSignData.get(12).equalsIgnoreCase("")) {
                                jsonObj.put("crtString", responseSignData.get(12));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Data signing done successfully.");
                            } else {
                                jsonObj.put("crtString", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate String not available");
                            }
                        } else {
                            jsonObj.put("hash", "");
                            jsonObj.put("pubKey", "");
                            jsonObj.put("version", "");
                            jsonObj.put("serialNumber", "");
                            jsonObj.put("issuer", "");
                            jsonObj.put("subject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Signing is not performed properly");
                        }
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("MapCer")) {
                    String textToSign = "Sample Text";
                    String CerType = array.getJSONObject(0).get("cerType").toString();
                    String classCert = array.getJSONObject(0).get("classCert").toString();
                    try {
                        ArrayList<String> responseSignData = new ArrayList<>();
                        if (classCert.equalsIgnoreCase("all")) {
                            classCert = "";
                        }
                        if (CerType.equalsIgnoreCase("s")) {
                            textToSign = new String(Base64Service.decode(textToSign));
                            responseSignData = SignTextMap(textToSign, classCert, ctrl, "");
                        } else if (CerType.equalsIgnoreCase("e")) {
                            responseSignData = decryptDataMap(textToSign, classCert, ctrl);
                        }
                        System.out.println("text to sign length =>" + textToSign.length());

                        if (responseSignData.size() > 0) {
                            if (responseSignData.get(0) != null && !responseSignData.get(0).equalsIgnoreCase("")) {
                                jsonObj.put("hash", responseSignData.get(0));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("hash", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Hash not available");
                            }
                            if (responseSignData.get(1) != null && !responseSignData.get(1).equalsIgnoreCase("")) {
                                jsonObj.put("pubKey", responseSignData.get(1));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("pubKey", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            }
                            if (responseSignData.get(2) != null && !responseSignData.get(2).equalsIgnoreCase("")) {
                                jsonObj.put("version", responseSignData.get(2));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("version", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate version not available");
                            }
                            if (responseSignData.get(3) != null && !responseSignData.get(3).equalsIgnoreCase("")) {
                                jsonObj.put("serialNumber", responseSignData.get(3));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("serialNumber", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Serial number not available");
                            }
                            if (responseSignData.get(4) != null && !responseSignData.get(4).equalsIgnoreCase("")) {
                                jsonObj.put("issuer", responseSignData.get(4));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("issuer", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issuer not available");
                            }
                            if (responseSignData.get(5) != null && !responseSignData.get(5).equalsIgnoreCase("")) {
                                jsonObj.put("subject", responseSignData.get(5));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("subject", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject not available");
                            }
                            if (responseSignData.get(6) != null && !responseSignData.get(6).equalsIgnoreCase("")) {
                                jsonObj.put("validFrom", responseSignData.get(6));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("validFrom", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Issue date not available");
                            }
                            if (responseSignData.get(7) != null && !responseSignData.get(7).equalsIgnoreCase("")) {
                                jsonObj.put("validTo", responseSignData.get(7));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully.");
                            } else {
                                jsonObj.put("validTo", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Expiry date not available");
                            }
                            if (responseSignData.get(8) != null && !responseSignData.get(8).equalsIgnoreCase("")) {
                                jsonObj.put("cnName", responseSignData.get(8));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully.");
                            } else {
                                jsonObj.put("cnName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "CN not available");
                            }
                            if (responseSignData.get(9) != null && !responseSignData.get(9).equalsIgnoreCase("")) {
                                jsonObj.put("pubkeyLen", responseSignData.get(9));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully.");
                            } else {
                                jsonObj.put("pubkeyLen", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Public Key Length not available");
                            }
                            if (responseSignData.get(10) != null && !responseSignData.get(10).equalsIgnoreCase("")) {
                                jsonObj.put("subjectAlternativeName", responseSignData.get(10));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("subjectAlternativeName", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Subject Alternative Name not available");
                            }
                            if (responseSignData.get(11) != null && !responseSignData.get(11).equalsIgnoreCase("")) {
                                jsonObj.put("thumbPrint", responseSignData.get(11));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("thumbPrint", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Thumb Print not available");
                            }
                            if (responseSignData.get(12) != null && !responseSignData.get(12).equalsIgnoreCase("")) {
                                jsonObj.put("crtString", responseSignData.get(12));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully");
                            } else {
                                jsonObj.put("crtString", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate String not available");
                            }
                            if (responseSignData.get(13) != null && !responseSignData.get(13).equalsIgnoreCase("")) {
                                jsonObj.put("certClass", responseSignData.get(13));
                                jsonObj.put("flag", "true");
                                jsonObj.put("msg", "Certificate Mapped successfully.");
                            } else {
                                jsonObj.put("certClass", "");
                                jsonObj.put("flag", "false");
                                jsonObj.put("msg", "Certificate class not available");
                            }
                        } else {
                            jsonObj.put("hash", "");
                            jsonObj.put("pubKey", "");
                            jsonObj.put("version", "");
                            jsonObj.put("serialNumber", "");
                            jsonObj.put("issuer", "");
                            jsonObj.put("subject", "");
                            jsonObj.put("validFrom", "");
                            jsonObj.put("validTo", "");
                            jsonObj.put("cnName", "");
                            jsonObj.put("pubkeyLen", "");
                            jsonObj.put("subjectAlternativeName", "");
                            jsonObj.put("thumbPrint", "");
                            jsonObj.put("crtString", "");
                            jsonObj.put("certClass", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "Signing is not performed properly");
                        }
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else if (contextMethod.equalsIgnoreCase("MapEncryptCer")) {
                    try {

                        String dataForDecrypt = array.getJSONObject(0).get("sampledata").toString();
                        ArrayList responseDecryptData = decryptData(dataForDecrypt, ctrl);
                        if (responseDecryptData.size() > 0) {
                            jsonObj.put("decryptedData", responseDecryptData.get(0));
                            jsonObj.put("flag", "true");
                            jsonObj.put("msg", "Data of certificate parsed successfully.");
                            if (responseDecryptData.get(1) != null && !((String) responseDecryptData.get(1)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptPubKey", responseDecryptData.get(1));
                            } else {
                                jsonObj.put("encryptPubKey", "");
                            }
                            if (responseDecryptData.get(2) != null && !((String) responseDecryptData.get(2)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptVersion", responseDecryptData.get(2));
                            } else {
                                jsonObj.put("encryptVersion", "");
                            }
                            if (responseDecryptData.get(3) != null && !((String) responseDecryptData.get(3)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptSerialNumber", responseDecryptData.get(3));
                            } else {
                                jsonObj.put("encryptSerialNumber", "");
                            }
                            if (responseDecryptData.get(4) != null && !((String) responseDecryptData.get(4)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptIssuer", responseDecryptData.get(4));
                            } else {
                                jsonObj.put("encryptIssuer", "");
                            }
                            if (responseDecryptData.get(5) != null && !((String) responseDecryptData.get(5)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptSubject", responseDecryptData.get(5));
                            } else {
                                jsonObj.put("encryptSubject", "");
                            }
                            if (responseDecryptData.get(6) != null && !((String) responseDecryptData.get(6)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptValidFrom", responseDecryptData.get(6));
                            } else {
                                jsonObj.put("encryptValidFrom", "");
                            }
                            if (responseDecryptData.get(7) != null && !((String) responseDecryptData.get(7)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptValidTo", responseDecryptData.get(7));
                            } else {
                                jsonObj.put("encryptValidTo", "");
                            }
                            if (responseDecryptData.get(8) != null && !((String) responseDecryptData.get(8)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptCnName", responseDecryptData.get(8));
                            } else {
                                jsonObj.put("encryptCnName", "");
                            }
                            if (responseDecryptData.get(9) != null && !((String) responseDecryptData.get(9)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptPubkeyLen", responseDecryptData.get(9));
                            } else {
                                jsonObj.put("encryptPubkeyLen", "");
                            }
                            if (responseDecryptData.get(10) != null && !((String) responseDecryptData.get(10)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptSubjectAlternativeName", responseDecryptData.get(10));
                            } else {
                                jsonObj.put("encryptSubjectAlternativeName", "");
                            }
                            if (responseDecryptData.get(11) != null && !((String) responseDecryptData.get(11)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptThumbPrint", responseDecryptData.get(11));
                            } else {
                                jsonObj.put("encryptThumbPrint", "");
                            }
                            if (responseDecryptData.get(12) != null && !((String) responseDecryptData.get(12)).equalsIgnoreCase("")) {
                                jsonObj.put("encryptCrtString", responseDecryptData.get(12));
                            } else {
                                jsonObj.put("encryptCrtString", "");
                            }
                        } else {
                            jsonObj.put("decryptedData", "");
                            jsonObj.put("encryptPubKey", "");
                            jsonObj.put("encryptVersion", "");
                            jsonObj.put("encryptSerialNumber", "");
                            jsonObj.put("encryptIssuer", "");
                            jsonObj.put("encryptSubject", "");
                            jsonObj.put("encryptValidFrom", "");
                            jsonObj.put("encryptValidTo", "");
                            jsonObj.put("encryptCnName", "");
                            jsonObj.put("encryptPubkeyLen", "");
                            jsonObj.put("encryptSubjectAlternativeName", "");
                            jsonObj.put("encryptThumbPrint", "");
                            jsonObj.put("encryptCrtString", "");
                            jsonObj.put("flag", "false");
                            jsonObj.put("msg", "decryption is not performed properly");
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    } catch (CertificateException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    jsonObj.put("msg", "No Method Found");
                    jsonObj.put("flag", "false");
                }
                System.out.println("output ==>" + jsonObj);
            } else {
                jsonObj.put("msg", "Validity Expired");
                jsonObj.put("flag", "false");
            }
        } else {
            jsonObj.put("msg", "URL Invalid");
            jsonObj.put("flag", "false");
        }
        return jsonObj.toString();
    }

    @GET
    @Path("getdata")
    @Produces("text/plain")
    public String getExample() {
        return "Success! it is working";
    }

    private ArrayList<String> SignTextMap(String dataval, String classCert, PKICtrl ctrl, String CertSeriNO)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        ArrayList data = new ArrayList<>();
        data.add(ctrl.signTextSHA2Map(dataval, classCert, CertSeriNO));
        data = getCertificateInfo(ctrl, data);
        return data;
    }

    private ArrayList<String> SignText(String dataval, PKICtrl ctrl, String CertSeriNO)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        ArrayList data = new ArrayList<>();
        data.add(ctrl.signTextSHA2(dataval, CertSeriNO));
        data = getCertificateInfo(ctrl, data);
        return data;
    }

    private ArrayList getCertificateInfo(PKICtrl ctrl, ArrayList data)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        try {
            String crtString = ctrl.getClientCertString();
            System.out.println(":::-------     " + crtString);
            String publicKey = ctrl.getPublicKeyStrFromCertStr(crtString);
            String version = ctrl.getComponentVersion();

            String serialNo = "";
            String issuer = "";
            String subject = "";
            String validFrom = "";
            String validTo = "";
            String cnName = "";

            Integer publickeylen = publicKey.length();
            String pubLength = "";
            if (!(publickeylen.equals("")) && publickeylen != 0) {
                pubLength = publickeylen.toString();
            }

            String subjectAlternativeName = "";
            String thumbprint = "";

            String certClass = "";

            if (crtString != null) {
                serialNo = ctrl.getSrNoFromCertStr(crtString);
                issuer = ctrl.getIssuerDNFromCertStr(crtString);
                subject = ctrl.getSubjectDNFromCertStr(crtString);
                validFrom = ctrl.getIssueDateFromCertStr(crtString);
                validTo = ctrl.getExpiryDateFromCertStr(crtString);
                cnName = subject.split(",")[0];
                thumbprint = ctrl.getThumbprintFromCertStr(crtString);
                Collection<List<?>> subjeCollection = ctrl.getsubjectAlternativeName(crtString);
                if (subjeCollection != null) {
                    for (List list : subjeCollection) {
                        subjectAlternativeName += (list.get(1));
                    }
                }

                certClass = ctrl.getClassFromCertStr(crtString);

                System.out.println("Cert Class ==> " + certClass);
            }

            if (publicKey != null && !publicKey.equalsIgnoreCase("")) {
                data.add(publicKey);
            } else {
                data.add("");
            }
            if (version != null && !version.equalsIgnoreCase("")) {
                data.add(version);
            } else {
                data.add("");
            }
            if (serialNo != null && !serialNo.equalsIgnoreCase("")) {
                data.add(serialNo);
            } else {
                data.add("");
            }
            if (issuer != null && !issuer.equalsIgnoreCase("")) {
                data.add(issuer);
            } else {
                data.add("");
            }
            if (subject != null && !subject.equalsIgnoreCase("")) {
                data.add(subject);
            } else {
                data.add("");
            }
            if (validFrom != null && !validFrom.equalsIgnoreCase("")) {
                data.add(validFrom);
            } else {
                data.add("");
            }
            if (validTo != null && !validTo.equalsIgnoreCase("")) {
                data.add(validTo);
            } else {
                data.add("");
            }
            if (cnName != null && !cnName.equalsIgnoreCase("")) {
                data.add(cnName);
            } else {
                data.add("");
            }
            if (pubLength != null && !pubLength.equalsIgnoreCase("")) {
                data.add(pubLength);
            } else {
                data.add("");
            }
            if (subjectAlternativeName != null) {
                data.add(subjectAlternativeName);
            } else {
                data.add("");
            }
            if (thumbprint != null && !thumbprint.equalsIgnoreCase("")) {
                data.add(thumbprint);
            } else {
                data.add("");
            }
            if (crtString != null && !crtString.equalsIgnoreCase("")) {
                data.add(crtString);
            } else {
                data.add("");
            }
            
            if (certClass != null && !certClass.equalsIgnoreCase("")) {
                data.add(certClass);
            } else {
                data.add("");
            }

        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
        return data;
    }

    private ArrayList<String> encryptData(String dataForEncrypt, String publicKeyEncrypt, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Encrypt: " + dataForEncrypt);

        String encryptedData = ctrl.encryptText(dataForEncrypt.trim(), publicKeyEncrypt.trim());
        ArrayList data = new ArrayList<>();
        data.add(encryptedData);
        if (publicKeyEncrypt != null && !publicKeyEncrypt.equalsIgnoreCase("")) {
            data.add(publicKeyEncrypt);
        } else {
            data = getCertificateInfo(ctrl, data);
        }
        return data;
    }

    private ArrayList<String> encryptAnyData(String dataForEncrypt, String publicKeyEncrypt, String srno, String selcer,
            PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Encrypt: " + dataForEncrypt);

        String encryptedData = ctrl.encryptAnyText(dataForEncrypt.trim(), publicKeyEncrypt.trim(), srno, selcer);
        ArrayList data = new ArrayList<>();
        data.add(encryptedData);
        if (publicKeyEncrypt != null && !publicKeyEncrypt.equalsIgnoreCase("")) {
            data.add(publicKeyEncrypt);
        } else {
            data = getCertificateInfo(ctrl, data);
        }
        return data;
    }

    private ArrayList<String> decryptDataMap(String dataForDecrypt, String classCert, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Decrypt: " + dataForDecrypt);

        String decryptedData = ctrl.decryptTextMap(dataForDecrypt, classCert);
        ArrayList data = new ArrayList<>();
        data.add(decryptedData);

        data = getCertificateInfo(ctrl, data);
        return data;
    }

    private ArrayList<String> decryptData(String dataForDecrypt, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Decrypt: " + dataForDecrypt);

        String decryptedData = ctrl.decryptText(dataForDecrypt);
        ArrayList data = new ArrayList<>();
        data.add(decryptedData);

        data = getCertificateInfo(ctrl, data);
        return data;
    }

    private ArrayList<String> decryptAnyData(ArrayList<String> dataForDecrypt, String srno, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Decrypt: " + dataForDecrypt);

        ArrayList<String> decryptedData = ctrl.decryptAnyText(dataForDecrypt, srno);
        ArrayList data = new ArrayList<>();
        data.add(decryptedData);

        return data;
    }

    private ArrayList<String> generaterandom(int saltLength, int numOfStrings, PKICtrl ctrl) {
        ArrayList data = new ArrayList<>();
        try {
            data = ctrl.getSaltString(saltLength, numOfStrings);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;

    }

    private ArrayList<String> encryptSymmetricData(String dataForEncrypt, String keyString, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, Exception {
        System.out.println("To Encrypt: " + dataForEncrypt);

        String encryptedData = ctrl.encrypt(dataForEncrypt.trim(), keyString.trim());
        ArrayList data = new ArrayList<>();
        data.add(encryptedData);
        return data;
    }

    private ArrayList<String> encryptDataNprocure(int splittedcriteria, ArrayList<String> keyString,
            ArrayList<String> keyStringSecondary, String srno, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, Exception {

        ArrayList<String> encryptedData = ctrl.encryptDataNprocure(splittedcriteria, keyString, keyStringSecondary,
                srno, ctrl);
        return encryptedData;
    }

    private ArrayList<String> decryptDataNprocure(ArrayList<String> dataForDecrypt, String srno, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, Exception {
        ArrayList<String> decryptedData = ctrl.decryptDataNprocure(dataForDecrypt, srno);
        return decryptedData;
    }

    private ArrayList<String> encryptGeneratedSeed(String GeneratedSeed, String PublicKeyEnc, String srno,
            String certClass, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, Exception {

        ArrayList<String> encryptedSeed = ctrl.encryptGeneratedSeed(GeneratedSeed, PublicKeyEnc, srno, certClass, ctrl);
        return encryptedSeed;
    }

    private Map<String, String> encryptFormData(Map FormDataEncrypt, String keyVal, PKICtrl ctrl) {
        Map resultmap = ctrl.encryptMap(FormDataEncrypt, keyVal);

        return resultmap;
    }

    private Map<String, String> encryptFormDataDSC(Map FormDataEncrypt, String srno, PKICtrl ctrl) {
        Map resultmap = ctrl.encryptMapDSC(FormDataEncrypt, srno);

        return resultmap;
    }

    private Map<String, String> decryptFormData(Map<String, String> FormDataDecrypt, String keyVal, PKICtrl ctrl) {
        Map<String, String> resultmap = ctrl.decryptMap(FormDataDecrypt, keyVal);

        return resultmap;
    }

    private Map<String, String> decryptFormDataDSC(Map<String, String> FormDataDecrypt, PKICtrl ctrl) {
        Map<String, String> resultmap = ctrl.decryptMapDSC(FormDataDecrypt);

        return resultmap;
    }

    private ArrayList<String> decryptSymmetricData(String dataForDecrypt, String keyString, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException, Exception {
        System.out.println("To Decrypt: " + dataForDecrypt);

        String decryptedData = ctrl.decrypt(dataForDecrypt, keyString);
        ArrayList data = new ArrayList<>();
        data.add(decryptedData);

        return data;
    }

    private static String baseFileName(String fileName) {
        int cut = Math.max(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')), fileName.lastIndexOf(':'));
        return fileName.substring(cut + 1);
    }

    private static boolean writeBytesToFile(byte[] bFile, String fileDest) {
        FileOutputStream fileOuputStream = null;
        try {
            fileOuputStream = new FileOutputStream(fileDest);
            fileOuputStream.write(bFile);
            fileOuputStream.flush();
            fileOuputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public String fileContentsToString(String file, boolean debug) throws FileNotFoundException, IOException {
        if (debug) {
            System.out.println("Reading File Content START");
        }

        String contents = "";
        File f = null;
        try {
            f = new File(file);

            if (f.exists()) {
                FileReader fr = null;
                try {
                    fr = new FileReader(f);

                    // the whole file is read into memory at once
                    char[] template = new char[(int) f.length()];

                    fr.read(template);

                    contents = new String(template);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fr != null) {
                        fr.close();
                    }
                }
            }

            if (debug) {
                System.out.println("Reading File Content END");
            }
        } catch (Exception e) {
            if (debug) {
                System.out.println("Reading File Content END with error \n" + e);
                e.printStackTrace();
            }
        }

        return contents;
    }

    private ArrayList<String> encryptDataIffco(String dataForEncrypt, String srno, String certClass,
            String publicKeyEncrypt, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Encrypt: " + dataForEncrypt);

        ArrayList encryptedData = new ArrayList<>();
        encryptedData = ctrl.encryptTextIffco(dataForEncrypt.trim(), srno, certClass, publicKeyEncrypt.trim());
        if (publicKeyEncrypt == null && publicKeyEncrypt.equalsIgnoreCase("")) {
            encryptedData.add(publicKeyEncrypt);
        } else {
            encryptedData = getCertificateInfo(ctrl, encryptedData);
        }
        return encryptedData;
    }

    private ArrayList<String> decryptDataIffco(String dataForDecrypt, String srno, String certClass, PKICtrl ctrl)
            throws CertificateException, IOException, NoSuchAlgorithmException, KeyStoreException {
        System.out.println("To Decrypt: " + dataForDecrypt);

        String decryptedData = ctrl.decryptTextIffco(dataForDecrypt, srno, certClass);
        ArrayList data = new ArrayList<>();
        data.add(decryptedData);

        data = getCertificateInfo(ctrl, data);
        return data;
    }

}
