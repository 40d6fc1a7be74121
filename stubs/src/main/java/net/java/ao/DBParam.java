// Stand-in for the host's ActiveObjects API: a column value for ActiveObjects.create(Class, DBParam...).
// The plug-in only names the type in a signature and never builds one.
package net.java.ao;

public class DBParam {
}
