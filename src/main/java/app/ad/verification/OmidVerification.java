/*
 * Reads one OMID viewability verification entry (vendor key, script resource URL and verification
 * parameters) from either a JSON object or an XML node. Both constructors fill the public fields
 * directly, and the getters return them unchanged. An entry whose API framework is not "omid"
 * leaves the URL and parameters null.
 */
package app.ad.verification;

import java.io.Serializable;

import org.json.JSONObject;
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
     * The org.json optString call yields an empty string for an absent key, so an omid entry gets
     * empty rather than null fields. A non-omid entry keeps all three fields null.
     */
    public OmidVerification(JSONObject resourceJson){
        String apiFramework = resourceJson.optString("apiFramework");
        if("omid".equals(apiFramework)){
            vendor = resourceJson.optString("vendorKey");
            resourceUrl = resourceJson.optString("javascriptResourceUrl");
            verificationParams = resourceJson.optString("verificationParameters");
        }
    }

    public OmidVerification(Node omidVerificationNode){
        String apiFramework = null;

        //parse the node attributes
        Node vendorNode = omidVerificationNode.getAttributes().getNamedItem("vendor");
        // A missing vendor attribute gives an empty string, and vendor is set before any child is
        // checked, so even a rejected entry keeps its vendor.
        vendor = vendorNode != null ? vendorNode.getNodeValue() : "";

        //parse the child nodes
        NodeList omidChildNodes = omidVerificationNode.getChildNodes();
        if(null != omidChildNodes && omidChildNodes.getLength() > 1) {
            for (int childIndex = 0; childIndex < omidChildNodes.getLength(); childIndex++) {
                Node omidNode = omidChildNodes.item(childIndex);
                String nodeName = omidNode.getNodeName();

                if ("JavaScriptResource".equals(nodeName)) {
                    NamedNodeMap attributes = omidNode.getAttributes();
                    apiFramework = attributes.getNamedItem("apiFramework") != null ? attributes.getNamedItem("apiFramework").getNodeValue() : "";
                    // Returning here abandons the remaining children. A VerificationParameters
                    // node that comes after a non-omid JavaScriptResource is therefore never read,
                    // and the URL stays null.
                    if(!"omid".equals(apiFramework)) return;

                    resourceUrl = omidNode.getTextContent().trim();
                } else if ("TrackingEvents".equals(nodeName)) {
                    omidNode.getTextContent();
                    if (resourceUrl != null) resourceUrl.trim();
                } else if ("VerificationParameters".equals(nodeName)) {
                    verificationParams = omidNode.getTextContent().trim();
                }
            }
        }
    }
}
