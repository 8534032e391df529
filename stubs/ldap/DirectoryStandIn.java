/*
 * Stand-in for the directory server (the company LDAP directory with its own attributes), which
 * these machines cannot reach: UnboundID's in-memory directory server with schema checking off,
 * on 127.0.0.1 port 389, holding the base DNs o=cco.cisco.com and o=directory.example and the
 * entries of the LDIF files named on the command line.
 *
 * Run: java -cp unboundid-ldapsdk.jar stubs/ldap/DirectoryStandIn.java a.ldif [b.ldif ...]
 */
import java.net.InetAddress;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.listener.interceptor.InMemoryInterceptedSimpleBindRequest;
import com.unboundid.ldap.listener.interceptor.InMemoryOperationInterceptor;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.SimpleBindRequest;

public class DirectoryStandIn
{
	/**
	 * The code binds with the bare generic user id as well as with its full DN, and sends a
	 * critical paged-results control with the bind. A bare name is taken as a generic account
	 * under ou=Generics, and the bind goes on without the controls.
	 */
	static class GenericBind extends InMemoryOperationInterceptor
	{
		public void processSimpleBindRequest(InMemoryInterceptedSimpleBindRequest request) throws LDAPException
		{
			SimpleBindRequest bind = request.getRequest();
			String dn = bind.getBindDN();
			if (dn.length() > 0 && dn.indexOf('=') < 0)
				dn = "uid=" + dn + ",ou=Generics,o=cco.cisco.com";
			request.setRequest(new SimpleBindRequest(dn, bind.getPassword().getValue()));
		}
	}

	public static void main(String[] args) throws Exception
	{
		InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=cco.cisco.com", "o=directory.example");
		config.setSchema(null);
		config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getByName("127.0.0.1"), 389, null));
		config.addInMemoryOperationInterceptor(new GenericBind());
		InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
		for (int i = 0; i < args.length; i++)
			server.importFromLDIF(i == 0, args[i]);
		server.startListening();
		System.out.println("Directory stand-in listening on 127.0.0.1:389");
	}
}
