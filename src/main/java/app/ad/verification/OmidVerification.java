package app.ad.verification;

import java.io.Serializable;

import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Contains details of verification elements needed to verify the viewability of the creative
public class OmidVerification implements Serializable {
    public String vendor;

    public String getVendor() {
        return vendor;
    }

    public String getVerificationParams() {
        return verificationParams;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String verificationParams;
    public String resourceUrl;

    /**
     * Fields are set only when apiFramework is "omid"; otherwise all three stay null. optString
     * yields an empty string for absent keys.
     */
    public OmidVerification(JSONObject resourceJson){
        String apiFramework = resourceJson.optString("apiFramework");
        if("omid".equals(apiFramework)){
            vendor = resourceJson.optString("vendorKey");
            resourceUrl = resourceJson.optString("javascriptResourceUrl");
            verificationParams = resourceJson.optString("verificationParameters");
            boolean browserOptional= resourceJson.optBoolean("browserOptional");
            String verificationNotExecuted = resourceJson.optString("verificationNotExecuted");
        }
    }

    public OmidVerification(Node omidVerificationNode){
        String apiFramework = null;
        String _resourceUrl = null;

        //parse the node attributes
        Node vendorNode = omidVerificationNode.getAttributes().getNamedItem("vendor");
        // A missing vendor attribute gives an empty vendor rather than null.
        vendor = vendorNode != null ? vendorNode.getNodeValue() : "";

        //parse the child nodes
        NodeList omidChildNodes = omidVerificationNode.getChildNodes();
        // Children are scanned only when there are at least two nodes. Whitespace text nodes count
        // toward that length.
        if(null != omidChildNodes && omidChildNodes.getLength() > 1) {
            for (int childIndex = 0; childIndex < omidChildNodes.getLength(); childIndex++) {
                Node omidNode = omidChildNodes.item(childIndex);
                String nodeName = omidNode.getNodeName();

                if ("JavaScriptResource".equals(nodeName)) {
                    NamedNodeMap jSerp = omidNode.getAttributes();
                    apiFramework = jSerp.getNamedItem("apiFramework") != null ? jSerp.getNamedItem("apiFramework").getNodeValue() : "";
                    // A non-omid JavaScriptResource stops parsing entirely. Values set by earlier
                    // children remain, and later VerificationParameters are never read.
                    if(!"omid".equals(apiFramework)) return;

                    String browserOptional = jSerp.getNamedItem("browserOptional") != null ? jSerp.getNamedItem("browserOptional").getNodeValue() : "0";
                    boolean b_browserOptional = Boolean.valueOf(("0".equals(browserOptional) ? "false" : "true"));

                    _resourceUrl = (((Element) omidNode).getTextContent());
                    resourceUrl = _resourceUrl.trim();
                } else if ("TrackingEvents".equals(nodeName)) {
                    ((Element) omidNode).getTextContent();
                    if (resourceUrl != null) resourceUrl.trim();
                } else if ("VerificationParameters".equals(nodeName)) {
                    String vParams = ((Element) omidNode).getTextContent();
                    // If several VerificationParameters elements appear, the last one wins.
                    verificationParams = vParams.trim();
                }
            }
        }
    }
}
