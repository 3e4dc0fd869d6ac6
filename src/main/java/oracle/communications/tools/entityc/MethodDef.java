/*
 * Describes one generated method: its name, signature, body, javadoc, annotation strings and a
 * skipInterface flag. Identity rests on the signature alone, since equals and hashCode read only
 * that field, so two definitions with the same signature but different bodies count as equal.
 * clone gives the copy its own annotation list, while getAnnotations returns the live list, and
 * adding to that list is the only way to set annotations.
 */
package oracle.communications.tools.entityc;

import java.util.ArrayList;
import java.util.List;

public class MethodDef implements Cloneable
{
    private String name;
    private String signature;
    private String body;
    private String javadoc;
    private boolean skipInterface;
    private List<String> annotations = new ArrayList<String>();;
    
    @Override
    public Object clone()
    {
        MethodDef obj = null;
        try
        {
            // Object.clone copies every field as is, which already carries over the skipInterface
            // flag; the lines below then set each reference field in the copy.
            obj = (MethodDef)super.clone();
        }
        catch (Exception e)
        {
            //this should never happen
        }
        // Each non-null string gets a new String with the same characters, and a null field stays
        // null.
        obj.name = (name != null)?new String(name):null;
        obj.signature = (signature != null)?new String(signature):null;
        obj.body = (body != null)?new String(body):null;
        obj.javadoc = (javadoc != null)?new String(javadoc):null;
        // the shallow copy shares the list, so give the clone its own
        obj.annotations = new ArrayList<String>();
        for (String element:annotations)
            obj.annotations.add(new String(element));
        
        return obj;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getSignature()
    {
        return signature;
    }

    public void setSignature(String signature)
    {
        this.signature = signature;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }

    public String getJavadoc()
    {
        return javadoc;
    }

    public void setJavadoc(String javadoc)
    {
        this.javadoc = javadoc;
    }

    public boolean isSkipInterface()
    {
        return skipInterface;
    }

    public void setSkipInterface(boolean skipInterface)
    {
        this.skipInterface = skipInterface;
    }

    public List<String> getAnnotations()
    {
        return annotations;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null || !(obj instanceof MethodDef))
            return false;
        MethodDef target = (MethodDef)obj;
        // If either side has a null signature, equals returns false, even when both are null.
        if (signature == null || target.signature == null)
            return false;
        if (signature.equals(target.signature))
            return true;
        return false;
    }

    @Override
    public int hashCode()
    {
        // Matches equals: definitions with equal signatures hash alike, and a null signature
        // hashes to 0.
        return signature == null ? 0 : signature.hashCode();
    }
    
    @Override
    public String toString()
    {
        // Javadoc is left out of this text; each annotation then adds a line of its own.
        String result = 
                "\n"+"    MethodDef = "+
                "\n"+"        name: "+name+
                "\n"+"        signature: "+signature+
                "\n"+"        body: "+body+
                "\n"+"        skipInterface: "+skipInterface;
        for (String annotation:annotations)
            result += "\n"+"        annotation: "+annotation;
        return result;
    }
}
